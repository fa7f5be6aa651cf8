/*
 * Unbinds every use case from the camera provider when the effect leaves composition, and does
 * nothing if the provider has not loaded yet.
 */
package com.velbezo.companion.view

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

class CameraViewDisposableEffect(
    private val cameraProvider: State<ProcessCameraProvider?>
) : DisposableEffectResult {
    override fun dispose() {
        cameraProvider.value?.unbindAll()
    }
}
