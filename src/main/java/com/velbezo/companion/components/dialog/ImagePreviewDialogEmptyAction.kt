/*
 * Singleton no-op callback for the image preview dialog; invoking it does nothing.
 */
package com.velbezo.companion.components.dialog

/** 图片预览弹窗 — 无操作占位 */
object ImagePreviewDialogEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
