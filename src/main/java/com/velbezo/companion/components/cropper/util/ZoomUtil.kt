/*
 * Provides zoom-level cycling and copies a TransformState's zoom, pan and rotation onto a graphics
 * layer.
 */
package com.velbezo.companion.components.cropper.util

import androidx.compose.ui.graphics.GraphicsLayerScope

import com.velbezo.companion.components.cropper.state.TransformState

/**
 * Mid goes to Max, Max goes to Min and Min goes to Mid, so repeated calls loop through all three
 * steps.
 */
fun getNextZoomLevel(zoomLevel: ZoomLevel): ZoomLevel {
    return when (zoomLevel) {
        ZoomLevel.Mid -> ZoomLevel.Max
        ZoomLevel.Max -> ZoomLevel.Min
        else -> ZoomLevel.Mid
    }
}

/**
 * Updates a layer scope with new transformations.
 */
fun GraphicsLayerScope.update(transformState: TransformState) {
    this.scaleX = transformState.zoom
    this.scaleY = transformState.zoom
    this.translationX = transformState.pan.x
    this.translationY = transformState.pan.y
    this.rotationZ = transformState.rotation
}
