package com.velbezo.companion.viewModel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 请求状态：loading 为请求进行中，code 为最近一次响应的 code。
 */
data class ApiState(val loading: Boolean = false, val code: Int? = null)

/**
 * Base of every view model: holds the request state the screens read through apiState.
 */
open class BaseViewModel : ViewModel() {
    private val _apiState = MutableStateFlow(ApiState())
    val apiState: StateFlow<ApiState> = _apiState.asStateFlow()

    fun setApiState(loading: Boolean = false, code: Int? = null) {
        _apiState.value = ApiState(loading, code)
    }
}
