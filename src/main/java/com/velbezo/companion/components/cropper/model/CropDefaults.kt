package com.velbezo.companion.components.cropper.model

/**
 * cropSize is in px: the margin the crop square leaves on each side of the cropper (see cropRect).
 */
data class CropProperties(val cropSize: Float, val cropOutlineProperty: CropOutlineProperty)

object CropDefaults {
    fun properties(cropSize: Float, cropOutlineProperty: CropOutlineProperty) =
        CropProperties(cropSize, cropOutlineProperty)
}
