package com.velbezo.companion.components.cropper.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

/**
 * Zoom (1 = fitted) and pan (px) set by the cropper's gestures; rotation stays 0.
 */
open class TransformState {
    var zoom by mutableFloatStateOf(1f)
    var pan by mutableStateOf(Offset.Zero)
    val rotation = 0f
}
