/*
 * Once the finishing animation of a load-more, not a refresh, ends, this scrolls the list one item
 * past the first visible one.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.lazy.LazyListState
import com.velbezo.companion.components.list.SmartSwipeRefreshState

internal suspend fun autoScrollAfterRefresh(
    refreshState: SmartSwipeRefreshState,
    scrollState: LazyListState,
) {
    if (refreshState.smartSwipeRefreshAnimateFinishing.isFinishing && !refreshState.smartSwipeRefreshAnimateFinishing.isRefresh) {
        // For example, if the first visible index is 3, the list animates to index 4.
        val nextIndex = scrollState.firstVisibleItemIndex + 1
        scrollState.animateScrollToItem(nextIndex)
    }
}
