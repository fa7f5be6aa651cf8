/*
 * Callback that sets the shared crop flag to true; ImageZoomCropperCropped resets it to false when
 * cropping finishes.
 */
package com.velbezo.companion.components.dialog

import androidx.compose.runtime.MutableState

/** 图片裁剪弹窗 — 开始缩放裁剪 */
class ImageZoomCropperStartZoomCrop(
    private val crop: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        crop.value = true
    }
}
