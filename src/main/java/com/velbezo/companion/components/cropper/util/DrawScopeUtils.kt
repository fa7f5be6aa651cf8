package com.velbezo.companion.components.cropper.util

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas

/**
 * Draws each frame of the content to a temporal graphics layer.
 */
fun DrawScope.drawWithLayer(block: DrawScope.() -> Unit) {
    val canvas = drawContext.canvas.nativeCanvas
    // A null bounds layer covers the whole canvas, and restoreToCount composites everything block
    // drew back in one step.
    val checkPoint = canvas.saveLayer(null, null)

    block()

    canvas.restoreToCount(checkPoint)
}
