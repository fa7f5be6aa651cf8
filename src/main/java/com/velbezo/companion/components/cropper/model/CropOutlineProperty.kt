/*
 * Holds the outline type and rectangular shape for crop outlines.
 */
package com.velbezo.companion.components.cropper.model

data class CropOutlineProperty(val outlineType: OutlineType, val cropOutline: RectCropShape)
