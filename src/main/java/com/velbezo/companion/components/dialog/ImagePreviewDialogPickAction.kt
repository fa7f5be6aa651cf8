/*
 * Pick-image callback: on API 29 (Android 10) and below it only shows a toast, otherwise it opens
 * the system content picker through the launcher it was given.
 */
package com.velbezo.companion.components.dialog

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import com.velbezo.companion.components.InfoToast

/** 图片预览弹窗 — 选择图片操作：Android 11 以下显示 Toast，否则打开图片选择器 */
class ImagePreviewDialogPickAction(
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            InfoToast.makeText(context, "Android 11 以下手机，无法群发图片")
        } else {
            // The MIME filter limits the picker to images.
            launcher.launch("image/*")
        }
    }
}
