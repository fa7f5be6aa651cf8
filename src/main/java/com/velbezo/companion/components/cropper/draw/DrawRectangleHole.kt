package com.velbezo.companion.components.cropper.draw

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import com.velbezo.companion.components.cropper.util.drawWithLayer

/**
 * The crop rectangle in an area of [size]: the centred square leaving [cropSize] px on each side
 * of the shorter edge. The overlay and the crop both use it.
 */
fun cropRect(size: Size, cropSize: Float) = Rect(size.center, size.minDimension / 2 - cropSize)

/**
 * Dims the whole area except a clear hole at [cropRect].
 */
@Composable
fun DrawRectangleHole(cropSize: Float) {
    Canvas(Modifier.fillMaxSize()) {
        val hole = cropRect(size, cropSize)
        drawWithLayer {
            drawRect(Color.Black.copy(alpha = 0.6f))
            drawRect(Color.Transparent, hole.topLeft, hole.size, blendMode = BlendMode.Clear)
        }
    }
}
