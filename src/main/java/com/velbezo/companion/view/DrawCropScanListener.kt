/*
 * Shared layout callback for the scan frame; the coordinates it receives are ignored.
 */
package com.velbezo.companion.view

import androidx.compose.ui.layout.LayoutCoordinates

/** 扫描框的布局回调，不做任何处理。 */
object DrawCropScanListener : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) { }
}
