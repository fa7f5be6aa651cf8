/*
 * Holds one snapshot of a list screen's loading flag, refresh and load-more outcomes, and elders.
 */
package com.velbezo.companion.viewModel

import com.velbezo.network.model.Elder

data class ManagerElderListSwipeRefreshState(
    val isLoading: Boolean = false,
    val refreshSuccess: Boolean? = null,
    val loadMoreSuccess: Boolean? = null,
    val data: List<Elder>?
)
