/*
 * Shows a bitmap that gestures pan and zoom, and cuts it out on request. Gestures write zoom and
 * pan into a remembered TransformState, which the graphics layer applies when drawing, and
 * onSizeChanged keeps the measured box size. When crop becomes true, a LaunchedEffect maps the
 * corners of cropRect from box coordinates back to bitmap pixels, using the fit scale times zoom
 * and the pan. It then copies that region into a new bitmap for onCropSuccess.
 */
package com.velbezo.companion.components.cropper

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import com.velbezo.companion.components.cropper.draw.cropRect
import com.velbezo.companion.components.cropper.model.CropProperties
import com.velbezo.companion.components.cropper.state.TransformState
import com.velbezo.companion.components.cropper.util.update
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows [imageBitmap] fitted and centred, panned and pinch-zoomed by gestures. When [crop] turns
 * true it cuts out the part of the bitmap under [cropRect] and hands it to [onCropSuccess].
 */
@Composable
fun ImageCropper(
    modifier: Modifier = Modifier,
    imageBitmap: ImageBitmap,
    contentDescription: String?,
    cropProperties: CropProperties,
    crop: Boolean = false,
    onCropStart: () -> Unit,
    onCropSuccess: (ImageBitmap) -> Unit,
) {
    val transformState = remember { TransformState() }
    var size by remember { mutableStateOf(IntSize.Zero) }
    // Keyed on crop, so a crop runs once each time crop changes to true; crop must go back to
    // false and then true again to crop a second time.
    LaunchedEffect(crop) {
        if (crop) {
            onCropStart()
            val rect = cropRect(size.toSize(), cropProperties.cropSize)
            // A box point q shows bitmap point imageCentre + (q - boxCentre - pan) / (fit * zoom).
            val scale = min(size.width.toFloat() / imageBitmap.width, size.height.toFloat() / imageBitmap.height) *
                transformState.zoom
            // With those numbers and no pan, box x 250 maps to 1000 + (250 - 500) / 0.5 = 500;
            // results are rounded and then clamped to 0..imageSize.
            fun toImage(q: Float, boxSize: Int, imageSize: Int, pan: Float) =
                (imageSize / 2f + (q - boxSize / 2f - pan) / scale).roundToInt().coerceIn(0, imageSize)
            val pan = transformState.pan
            // x and y are kept at most size - 1, and right and bottom at least one past them, so
            // createBitmap always gets a region at least 1 px wide and high inside the bitmap.
            val x = toImage(rect.left, size.width, imageBitmap.width, pan.x).coerceAtMost(imageBitmap.width - 1)
            val y = toImage(rect.top, size.height, imageBitmap.height, pan.y).coerceAtMost(imageBitmap.height - 1)
            val right = toImage(rect.right, size.width, imageBitmap.width, pan.x).coerceAtLeast(x + 1)
            val bottom = toImage(rect.bottom, size.height, imageBitmap.height, pan.y).coerceAtLeast(y + 1)
            onCropSuccess(Bitmap.createBitmap(imageBitmap.asAndroidBitmap(), x, y, right - x, bottom - y).asImageBitmap())
        }
    }
    Image(
        bitmap = imageBitmap,
        contentDescription = contentDescription,
        modifier = modifier
            .onSizeChanged { size = it }
            .pointerInput(transformState) {
                // Each step multiplies zoom and clamps it to 1..5, so the image never shrinks
                // below its fitted size; pan accumulates with no bound.
                detectTransformGestures { _, pan, zoom, _ ->
                    transformState.zoom = (transformState.zoom * zoom).coerceIn(1f, 5f)
                    transformState.pan += pan
                }
            }
            .graphicsLayer { update(transformState) },
    )
}
