/*
 * Holds observable Compose state for an image preview dialog: flags for the preview and the zoom
 * cropper, plus a bitmap and its string data.
 */
package com.velbezo.companion.components.dialog

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap

class ImagePreViewDialogState {
    var showPreview by mutableStateOf(false)
    var showZoomCropper by mutableStateOf(false)
    var image by mutableStateOf<ImageBitmap?>(null)
    var imageData by mutableStateOf<String>("")
}
