/*
 * Crop-finished callback that stores the cropped bitmap and its data URL in the shared state,
 * closes the cropper, reports the data URL, then clears both cropping flags.
 */
package com.velbezo.companion.components.dialog

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.velbezo.companion.utils.imageBitmapToDataUrl

/** 图片裁剪弹窗 — 裁剪完成回调 */
class ImageZoomCropperCropped(
    private val state: ImagePreViewDialogState,
    private val onPicker: (String) -> Unit,
    private val isCropping: MutableState<Boolean>,
    private val crop: MutableState<Boolean>,
) : (ImageBitmap) -> Unit {
    override fun invoke(cropped: ImageBitmap) {
        state.image = cropped
        state.imageData = imageBitmapToDataUrl(cropped)
        state.showZoomCropper = false
        // This runs after imageData is reassigned, so the caller receives the cropped image rather
        // than the originally picked one.
        onPicker(state.imageData)
        isCropping.value = false
        crop.value = false
    }
}
