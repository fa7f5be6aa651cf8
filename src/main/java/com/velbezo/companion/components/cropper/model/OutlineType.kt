/*
 * The kinds of crop outline; Rect is the only one.
 */
package com.velbezo.companion.components.cropper.model

enum class OutlineType {
    Rect
}
