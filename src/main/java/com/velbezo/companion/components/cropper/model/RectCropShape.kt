/*
 * A rectangular crop shape identified by an id and a title.
 */
package com.velbezo.companion.components.cropper.model

data class RectCropShape(val id: Int, val title: String)
