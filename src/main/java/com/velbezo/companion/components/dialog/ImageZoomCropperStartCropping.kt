/*
 * Callback that marks cropping as started by setting the shared isCropping flag;
 * ImageZoomCropperCropped resets it to false.
 */
package com.velbezo.companion.components.dialog

import androidx.compose.runtime.MutableState

/** 图片裁剪弹窗 — 开始裁剪 */
class ImageZoomCropperStartCropping(
    private val isCropping: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isCropping.value = true
    }
}
