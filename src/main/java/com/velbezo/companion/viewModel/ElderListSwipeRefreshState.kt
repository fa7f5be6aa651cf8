package com.velbezo.companion.viewModel

/**
 * Home list request state: null success flags mean that kind of request has not finished yet.
 */
data class ElderListSwipeRefreshState(
    val isLoading: Boolean = false,
    val refreshSuccess: Boolean? = null,
    val loadMoreSuccess: Boolean? = null,
)
