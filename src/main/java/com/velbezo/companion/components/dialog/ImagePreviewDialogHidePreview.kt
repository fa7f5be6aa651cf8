/*
 * Callback that closes the image preview by clearing showPreview on the shared dialog state.
 */
package com.velbezo.companion.components.dialog

/** 图片预览弹窗 — 隐藏预览 */
class ImagePreviewDialogHidePreview(
    private val state: ImagePreViewDialogState,
) : () -> Unit {
    override fun invoke() {
        state.showPreview = false
    }
}
