/*
 * Singleton no-op callback for the image zoom cropper; invoking it does nothing.
 */
package com.velbezo.companion.components.dialog

/** 图片裁剪弹窗 — 无操作占位 */
object ImageZoomCropperEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
