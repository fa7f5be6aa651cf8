/*
 * Drives a barcode scanner screen by building CameraX preview, capture and analysis use cases and
 * sending frames or a picked image to an ML Kit barcode client set to accept every format. When
 * analyze is called, an analyzer is attached that runs on one background thread. Each camera frame
 * is scanned asynchronously and the decoded text is written into scanBarcode. analyzeImage does
 * the same for an image Uri. canBindDeviceId asks the server whether a scanned device id may be
 * bound and calls the caller's callback only on success. onCleared detaches the analyzer, then
 * stops its thread and releases the scanner, so analysis ends before the resources it uses are
 * freed.
 */
package com.velbezo.companion.viewModel

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.compose.runtime.mutableStateOf
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.velbezo.companion.components.InfoToast
import com.velbezo.companion.extends_.launch
import com.velbezo.network.ApiService
import com.velbezo.network.model.CanBindDeviceIdRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.Executors
import javax.inject.Inject

@HiltViewModel
class ScannerViewModel @Inject constructor(
    private val application: Application
): BaseViewModel() {

    val config: AspectRatioCameraConfig =
        AspectRatioCameraConfig(application.applicationContext)
    /**
     * All three use cases are built once, when the view model is created, each passed through the
     * same config options call.
     */
    val preview = config.options(Preview.Builder())
    val imageCapture = config.options(ImageCapture.Builder())
    val imageAnalysis = config.options(ImageAnalysis.Builder())

    // state
    var enableTorch = mutableStateOf(false)
    private val hasNavigatedState = mutableStateOf(false)
    /**
     * Starts empty and holds the most recent decoded value; a failed scan writes the literal
     * "onFailure", so observers see that text as a value.
     */
    var scanBarcode = mutableStateOf("")

    fun toggleTorch() {
        enableTorch.value = !enableTorch.value
    }

    private fun setHasNavigated(hasNavigated: Boolean) {
        hasNavigatedState.value = hasNavigated
    }

    fun getHasNavigated() = hasNavigatedState.value
    fun updateHasNavigated(hasNavigated: Boolean) = setHasNavigated(hasNavigated)

    private val barcodeScanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS).build()
    )

    /**
     * A single thread means frames are analyzed one at a time, off the main thread.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()

    @SuppressLint("UnsafeOptInUsageError")
    fun analyze() {
        imageAnalysis.setAnalyzer(analysisExecutor) { imageProxy ->
            if (imageProxy.image == null) {
                imageProxy.close()
                return@setAnalyzer
            }
            val inputImage =
                InputImage.fromMediaImage(imageProxy.image!!, imageProxy.imageInfo.rotationDegrees)
            // Scanning is asynchronous, so the frame is closed only in the completion listener,
            // after success or failure, while ML Kit may still read the image up to that point.
            barcodeScanner.process(inputImage).addOnSuccessListener { barcodes ->
                    Log.d("zzz", "barcodeScanner onSuccess")
                    // When a frame holds several barcodes, the last one wins; when it holds none,
                    // the previous value is kept.
                    for (barcode in barcodes) {
                        val displayValue = barcode.displayValue ?: ""
                        scanBarcode.value = displayValue
                        Log.d("zzz", "barcodeScanner onSuccess $displayValue")
                    }
                }.addOnFailureListener {
                    Log.d("zzz", "onFailure")
                    scanBarcode.value = "onFailure"
                }.addOnCompleteListener { imageProxy.close() }
        }
    }

    fun analyzeImage(context: Context, uri: Uri) {
        val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
        // Rotation 0 treats the decoded bitmap as already upright.
        val inputImage = InputImage.fromBitmap(bitmap, 0)
        barcodeScanner.process(inputImage).addOnSuccessListener { barcodes ->
            for (barcode in barcodes) {
                scanBarcode.value = barcode.displayValue ?: ""
            }
        }.addOnFailureListener {
            Log.d("zzz", "onFailure")
            scanBarcode.value = "onFailure"
        }
    }

    fun canBindDeviceId(context: Context, deviceId: String, success: () -> Unit) = launch({
        setApiState(true)
        val response = ApiService.userService.canBindDeviceId(
            CanBindDeviceIdRequest(deviceId)
        )
        // Busy state is cleared with the response code before the outcome is handled, so the
        // callback and the toast run after loading ends.
        setApiState(false, response.code)
        if (response.success) {
            success()
        } else {
            InfoToast.makeText(context, response.message)
        }
    }, { e, message ->
        InfoToast.makeText(context, message)
        setApiState(false)
    })

    /**
     * Clearing the analyzer first stops new frames from being queued before the executor shuts
     * down and the scanner is closed.
     */
    override fun onCleared() {
        imageAnalysis.clearAnalyzer()
        analysisExecutor.shutdown()
        barcodeScanner.close()
    }
}
