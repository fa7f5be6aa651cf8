/*
 * Converts between image sources and data URLs. convertUriToDataImage keeps the picked file's
 * bytes and MIME type, and imageBitmapToDataUrl re-encodes a bitmap as PNG. loadBitmap decodes
 * whatever follows the first "base64," back into a bitmap.
 */
package com.velbezo.companion.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.ByteArrayOutputStream

/**
 * 读取选中的图片，返回 `data:image/<type>;base64,...`（原始字节，不重新编码）。
 */
fun convertUriToDataImage(context: Context, uri: Uri): String {
    val type = context.contentResolver.getType(uri) ?: "image/*"
    // The stream is force-unwrapped, so a null from the resolver throws NullPointerException to
    // the caller.
    val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    return "data:$type;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
}

/**
 * 解码 data URL 为位图，失败返回 null。
 */
fun loadBitmap(data: String): ImageBitmap? = runCatching {
    // Without a "base64," marker the whole string is decoded; a decode exception or undecodable
    // bytes both yield null.
    val bytes = Base64.decode(data.substringAfter("base64,"), Base64.DEFAULT)
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
}.getOrNull()

/**
 * 位图转 PNG data URL，与 ImageZoomCropper 的编码相同。
 */
fun imageBitmapToDataUrl(bitmap: ImageBitmap): String {
    val stream = ByteArrayOutputStream()
    bitmap.asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream)
    return "data:image/png;base64," + Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
}
