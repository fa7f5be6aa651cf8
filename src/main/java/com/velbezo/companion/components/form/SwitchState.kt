package com.velbezo.companion.components.form

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 开关组件状态管理
 */
class SwitchState {
    /**
     * Starts as true; writes to checked recompose every reader.
     */
    var checked by mutableStateOf(true)
}
