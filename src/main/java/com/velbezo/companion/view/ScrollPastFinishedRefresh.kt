/*
 * When the swipe-refresh finishing animation runs for anything other than a refresh, animates the
 * list to the item after the first visible one.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.lazy.LazyListState
import com.velbezo.companion.components.list.SmartSwipeRefreshState

suspend fun scrollPastFinishedRefresh(
    refreshState: SmartSwipeRefreshState,
    scrollState: LazyListState
) {
    if (refreshState.smartSwipeRefreshAnimateFinishing.isFinishing
        && refreshState.smartSwipeRefreshAnimateFinishing.isRefresh.not()
    ) {
        scrollState.animateScrollToItem(scrollState.firstVisibleItemIndex + 1)
    }
}
