/*
 * Copies the outcome of the latest refresh and load-more from the UI state onto the swipe-refresh
 * component's flags, once loading has stopped.
 */
package com.velbezo.companion.view

import androidx.compose.runtime.State
import com.velbezo.companion.components.list.SmartSwipeRefreshState
import com.velbezo.companion.components.list.SmartSwipeStateFlag
import com.velbezo.companion.viewModel.ManagerElderListSwipeRefreshState

fun updateRefreshFlags(
    mainUiState: State<ManagerElderListSwipeRefreshState?>,
    refreshState: SmartSwipeRefreshState
) {
    // While the state is null or still loading, nothing is written, so both flags keep their
    // previous values.
    mainUiState.value?.let { state ->
        if (state.isLoading.not()) {
            // The success value maps true to SUCCESS, false to ERROR and null to IDLE.
            refreshState.refreshFlag = when (state.refreshSuccess) {
                true -> SmartSwipeStateFlag.SUCCESS
                false -> SmartSwipeStateFlag.ERROR
                else -> SmartSwipeStateFlag.IDLE
            }
            refreshState.loadMoreFlag = when (state.loadMoreSuccess) {
                true -> SmartSwipeStateFlag.SUCCESS
                false -> SmartSwipeStateFlag.ERROR
                else -> SmartSwipeStateFlag.IDLE
            }
        }
    }

}
