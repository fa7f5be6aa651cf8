/*
 * Opens the image preview on the elder's avatar by setting the dialog state's image data to the
 * avatar URL.
 */
package com.velbezo.companion.view

import androidx.compose.runtime.State

import com.velbezo.companion.components.dialog.ImagePreViewDialogState
import com.velbezo.network.model.Elder

internal class ImagePreviewOpenAction(
    private val imageViewDialogState: ImagePreViewDialogState,
    private val elder: State<Elder>,
) : () -> Unit {
    override fun invoke() {
        imageViewDialogState.imageData = elder.value.elderAvatarUrl
        // The image is cleared before showPreview is turned on, so the preview opens with only the
        // avatar URL set.
        imageViewDialogState.image = null
        imageViewDialogState.showPreview = true
    }
}
