/*
 * Holds the visibility flag that ButtonBottomSheet reads and sets as Compose state.
 */
package com.velbezo.companion.components.dialog

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ButtonBottomSheetState {
    var visible by mutableStateOf(false)
}
