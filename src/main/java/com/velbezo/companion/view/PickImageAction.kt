package com.velbezo.companion.view

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

/** 打开系统图片选择器。 */
class PickImageAction(
    private val launcher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() {
        // This filter allows images of any subtype; cancelling returns a null Uri.
        launcher.launch("image/*")
    }
}
