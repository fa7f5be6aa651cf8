/*
 * Callback that closes the zoom cropper by clearing showZoomCropper on the shared state.
 */
package com.velbezo.companion.components.dialog

/** 图片裁剪弹窗 — 隐藏裁剪工具 */
class ImageZoomCropperHideZoomCropper(
    private val state: ImagePreViewDialogState,
) : () -> Unit {
    override fun invoke() {
        state.showZoomCropper = false
    }
}
