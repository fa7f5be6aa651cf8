/*
 * Three zoom steps that getNextZoomLevel cycles through in order.
 */
package com.velbezo.companion.components.cropper.util

enum class ZoomLevel {
    Min, Mid, Max
}
