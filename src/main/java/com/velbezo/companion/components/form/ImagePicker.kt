/*
 * Composable image slot that runs a pick, crop and preview flow through one
 * ImagePreViewDialogState, which it shares with ImageZoomCropper and ImagePreviewDialog. Tapping
 * an empty slot opens the system content picker, or shows a toast on API 29 and below. A returned
 * URI is turned into a data string and decoded into a bitmap, and the cropper flag is raised. Once
 * the state holds a bitmap, the slot draws it, and a tap opens the preview dialog instead.
 * onPicker is never called here; it is handed to the cropper or the preview dialog, which report
 * the final image data.
 */
package com.velbezo.companion.components.form

import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.velbezo.companion.R
import com.velbezo.companion.components.InfoToast
import com.velbezo.companion.components.dialog.ImagePreViewDialogState
import com.velbezo.companion.components.dialog.ImagePreviewDialog
import com.velbezo.companion.components.dialog.ImageZoomCropper
import com.velbezo.companion.components.dialog.rememberImageViewDialogState
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.utils.convertUriToDataImage
import com.velbezo.companion.utils.loadBitmap

/**
 * 图片选择组件
 *
 * @param modifier Modifier
 * @param title 预览大图标题
 * @param onPicker 图片数据回调
 * @param imageViewDialogState 图片预览弹窗状态
 */
@Composable
fun ImagePicker(
    modifier: Modifier = Modifier,
    title: String,
    onPicker: (String) -> Unit,
    imageViewDialogState: ImagePreViewDialogState = rememberImageViewDialogState(),
) {
    val context = LocalContext.current

    // GetContent takes a MIME type and returns the chosen Uri, or null when the user backs out; a
    // null result leaves the state untouched.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // imageData must be set first because the bitmap on the next line is decoded from it.
            imageViewDialogState.imageData = convertUriToDataImage(context, uri)
            imageViewDialogState.image = loadBitmap(imageViewDialogState.imageData)
            imageViewDialogState.showZoomCropper = true
        }
    }

    Box(
        modifier = modifier
            .width(327.dp)
            .height(314.dp)
            .background(Color(0xFFEEEEEE), RoundedCornerShape(24.dp))
            .clickableNoRipple {
                // The same null check as the content below decides what a tap does: pick when the
                // slot is empty, preview otherwise.
                if (imageViewDialogState.image == null) {
                    // VERSION_CODES.Q is API 29, so Android 10 and older get a toast instead of
                    // the picker, the same rule as ImagePreviewDialogPickAction.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        InfoToast.makeText(context, "Android 11 以下手机，无法群发图片")
                    } else {
                        launcher.launch("image/*")
                    }
                } else {
                    imageViewDialogState.showPreview = true
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // When empty, the slot shows the add icon and keeps the cropper composed; when filled, it
        // shows the bitmap together with the preview dialog.
        if (imageViewDialogState.image == null) {
            Image(
                painter = painterResource(id = R.drawable.icon_add),
                contentDescription = "添加图片",
                modifier = modifier.size(96.dp)
            )
            // 裁剪弹窗
            ImageZoomCropper(
                state = imageViewDialogState,
                onPicker = onPicker
            )
        } else {
            Image(
                bitmap = imageViewDialogState.image!!,
                contentDescription = "",
                modifier = modifier.fillMaxSize()
            )
            // 预览图片，开放再次选择
            ImagePreviewDialog(
                state = imageViewDialogState,
                title = title,
                onPicker = onPicker
            )
        }
    }
}
