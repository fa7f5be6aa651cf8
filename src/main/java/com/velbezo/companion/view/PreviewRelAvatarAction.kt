/*
 * Callback that opens the image preview on the relative's avatar URL.
 */
package com.velbezo.companion.view

import androidx.compose.runtime.State
import com.velbezo.companion.components.dialog.ImagePreViewDialogState
import com.velbezo.network.model.Elder

internal class PreviewRelAvatarAction(
    private val imageViewDialogState: ImagePreViewDialogState,
    private val elder: State<Elder>,
) : Function0<Unit> {
    override fun invoke() {
        imageViewDialogState.imageData = elder.value.relAvatarUrl
        // Clears any image left over from an earlier preview. showPreview is set last, after both
        // image fields are in place.
        imageViewDialogState.image = null
        imageViewDialogState.showPreview = true
    }
}
