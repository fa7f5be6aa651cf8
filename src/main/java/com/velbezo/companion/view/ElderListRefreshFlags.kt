/*
 * Copies the results of the last refresh and load-more from the UI state into the swipe-refresh
 * component's flags, which drive its indicators. True maps to success, false to error, and null to
 * idle.
 */
package com.velbezo.companion.view

import androidx.compose.runtime.State
import com.velbezo.companion.components.list.SmartSwipeRefreshState
import com.velbezo.companion.components.list.SmartSwipeStateFlag
import com.velbezo.companion.viewModel.ElderListSwipeRefreshState

internal fun syncElderListRefreshFlags(
    mainUiState: State<ElderListSwipeRefreshState>,
    refreshState: SmartSwipeRefreshState,
) {
    mainUiState.value.let { state ->
        if (!state.isLoading) {
            refreshState.refreshFlag =
                when (state.refreshSuccess) {
                    true -> SmartSwipeStateFlag.SUCCESS
                    false -> SmartSwipeStateFlag.ERROR
                    else -> SmartSwipeStateFlag.IDLE
                }
            refreshState.loadMoreFlag =
                when (state.loadMoreSuccess) {
                    true -> SmartSwipeStateFlag.SUCCESS
                    false -> SmartSwipeStateFlag.ERROR
                    else -> SmartSwipeStateFlag.IDLE
                }
        }
    }
}
