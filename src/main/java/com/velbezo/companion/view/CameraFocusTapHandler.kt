/*
 * Converts a tap offset into an autofocus request, measuring the point against the pointer scope's
 * current size so it matches the surface that was tapped.
 */
package com.velbezo.companion.view

import androidx.camera.core.Camera
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 点击聚焦：将屏幕坐标转换为测光点并触发聚焦。
 */
class CameraFocusTapHandler(
    private val scope: PointerInputScope,
    private val camera: Camera?
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val factory = SurfaceOrientedMeteringPointFactory(
            scope.size.width.toFloat(),
            scope.size.height.toFloat()
        )
        // Auto-cancel is disabled, so focus stays locked on this point instead of reverting after
        // a timeout.
        val action = FocusMeteringAction.Builder(
            factory.createPoint(offset.x, offset.y),
            FocusMeteringAction.FLAG_AF
        ).disableAutoCancel().build()
        camera?.cameraControl?.startFocusAndMetering(action)
    }
}
