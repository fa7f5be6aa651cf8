/*
 * Shows a back-camera preview under a scan-window overlay, reads codes from the camera or from a
 * picked gallery image, and routes on the decoded value. Scanner starts analysis on the view model
 * and hands the model's Preview and ImageAnalysis use cases to CameraViewPermission, which shows
 * CameraView inside a camera-permission gate. CameraView waits for the process camera provider,
 * binds the use cases to the current lifecycle, attaches the preview surface and unbinds
 * everything when it leaves composition. Scanner watches model.scanBarcode and, on the first
 * non-empty value, reads its deviceId and elderUserId parameters to bind a device or open an elder
 * screen.
 */
package com.velbezo.companion.view

import android.Manifest
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.velbezo.common.components.PermissionView
import com.velbezo.companion.components.LayoutWarp
import com.velbezo.companion.navigation.Screen
import com.velbezo.companion.navigation.LocalNavController
import com.velbezo.companion.utils.getUrlParamValue
import com.velbezo.companion.viewModel.GlobalShare
import com.velbezo.companion.viewModel.ScannerViewModel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Composable
fun Scanner(modifier: Modifier = Modifier, model: ScannerViewModel = hiltViewModel()) {
    val navController = LocalNavController.current
    val context = LocalContext.current

    // The picked image goes to model.analyzeImage; if the user cancels, GetContent returns a null
    // Uri and nothing happens.
    val getContent = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let { model.analyzeImage(context, it) }
    }

    // Keyed on Unit, so analysis is started once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.analyze() }

    // Reruns each time the scanned value changes; the hasNavigated flag in the model limits
    // routing to the first non-empty code.
    LaunchedEffect(model.scanBarcode.value) {
        // The flag is set before any navigation so a later scan result or a rerun of this effect
        // cannot route a second time.
        if (model.scanBarcode.value.isNullOrEmpty().not() && !model.getHasNavigated()) {
            model.updateHasNavigated(true)
            val barCode = model.scanBarcode.value
            // The two parameters are handled independently, so a code carrying both starts a
            // device bind and also navigates to an elder screen.
            val deviceId = getUrlParamValue(barCode, "deviceId")
            val elderUserId = getUrlParamValue(barCode, "elderUserId")
            if (deviceId.isNullOrEmpty().not()) {
                // The !! cannot throw here because the check above has already ruled out null and
                // empty.
                model.canBindDeviceId(context, deviceId!!, NavigateToManagerElders(navController, deviceId))
            }
            if (elderUserId.isNullOrEmpty().not()) {
                // A known elder opens the detail route and an unknown id opens the add-by-share
                // route, each built as route + "/" + id, e.g. ".../42".
                val elder = GlobalShare.getElderById(elderUserId!!)
                if (elder != null) {
                    navController.navigate(
                        Screen.ElderDetail.route + "/" + elderUserId,
                        ScannerReplacedByElderDetail
                    )
                } else {
                    navController.navigate(
                        Screen.AddRelByShare.route + "/" + elderUserId,
                        ScannerReplacedByAddRelByShare
                    )
                }
            }
        }
    }
    LayoutWarp(
        viewModel = model,
        statusBarColor = Color.White
    ) {
        Scaffold(modifier = modifier) { paddingValues ->
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                // The use cases come from the view model, so the same instances are passed to
                // CameraView on every recomposition.
                CameraViewPermission(
                    preview = model.preview,
                    imageAnalysis = model.imageAnalysis
                )
                // Drawn after the camera view in the same Box, so the overlay sits on top of the
                // preview.
                DrawCropScan()
                TextButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier.align(Alignment.TopStart)
                ) {
                    Text("返回")
                }
                // Pick an image from the gallery to scan
                TextButton(
                    onClick = { getContent.launch("image/*") },
                    modifier = Modifier.align(Alignment.TopEnd)
                ) {
                    Text("相册")
                }
            }
        }
    }
}

/**
 * The crop window is placed in fractions of the canvas: with the defaults on a 1080×2000 canvas it
 * starts at (27, 600) and is 1026 wide by 200 high.
 */
@Composable
fun DrawCropScan(
    topLeftScale: Offset = Offset(0.025f, 0.3f),
    sizeScale: Size = Size(0.95f, 0.1f),
    color: Color = Color(0xFF06C167)
) {
    // Written by the draw pass below and used as the animation target, so the sweep length follows
    // the measured crop height.
    var lineBottomY by remember { mutableStateOf(0f) }
    var isAnimated by remember { mutableStateOf(true) }

    // With infiniteRepeatable the value runs from its current position to the target over 1500 ms
    // and then repeats, giving a line that sweeps down the window.
    val lineYAnimation = animateFloatAsState(
        targetValue = if (isAnimated) 0f else lineBottomY,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1500),
        )
    )
    // Flipping the flag once after the first composition switches the target from 0 to
    // lineBottomY; without it the line would stay at the top.
    LaunchedEffect(true) {
        isAnimated = !isAnimated
    }

    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { }
    ) {
        val paint = Paint().asFrameworkPaint().apply {
            isAntiAlias = true
            textSize = 24.sp.toPx()
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }

        // Color.Transparent is black at zero alpha, so this copy dims the whole canvas with 10%
        // black.
        drawRect(
            Color.Transparent.copy(alpha = 0.1f),
        )

        // A zero height or width fraction falls back to a square: sizeScale (0.5, 0) on a
        // 1000-wide canvas gives a 500×500 window.
        var cropHeight = size.height * sizeScale.height
        var cropWidth = size.width * sizeScale.width
        if (sizeScale.height == 0f) cropHeight = cropWidth
        if (sizeScale.width == 0f) cropWidth = cropHeight

        val cropLeft = size.width * topLeftScale.x
        val cropTop = size.height * topLeftScale.y
        val cropRect = Rect(Offset(cropLeft, cropTop), Size(cropWidth, cropHeight))
        // BlendMode.Clear erases the dim layer inside the window, so the preview shows through
        // undimmed there.
        drawRoundRect(
            color = Color.Transparent,
            topLeft = cropRect.topLeft,
            size = cropRect.size,
            blendMode = BlendMode.Clear
        )
        // The line's travel is measured from the window top and stops 5 dp above its bottom edge.
        lineBottomY = cropHeight - 5.dp.toPx()
        val lineHeight = 3.dp.toPx()
        val lineOffset = 10.dp.toPx()
        // Inset 10 dp on each side; the animated value moves the oval down from the window's top
        // edge.
        val lineRect = Rect(
            cropRect.topLeft + Offset(lineOffset, lineYAnimation.value),
            Size(cropRect.width - 2 * lineOffset, lineHeight)
        )
        drawOval(
            color,
            topLeft = lineRect.topLeft,
            size = lineRect.size
        )

        val strokeWidth = 3.dp.toPx()
        val strokeLength = 12.dp.toPx()
        // 水平线
        val horizontalStroke = Size(strokeLength, strokeWidth)
        // 垂直线
        val verticalStroke = Size(strokeWidth, strokeLength)

        // Each corner gets one horizontal and one vertical bar forming an L; the subtracted
        // offsets pull bars at the bottom and right edges back inside the window, e.g. the
        // bottom-right horizontal bar starts 12 dp left and 3 dp above the corner so it ends flush
        // with it.
        val path = Path().apply {
            // 左上角
            addRect(Rect(cropRect.topLeft, horizontalStroke))
            addRect(Rect(cropRect.topLeft, verticalStroke))

            // 左下角
            addRect(Rect(cropRect.bottomLeft - Offset(0f, strokeWidth), horizontalStroke))
            addRect(Rect(cropRect.bottomLeft - Offset(0f, strokeLength), verticalStroke))

            // 右上角
            addRect(Rect(cropRect.topRight - Offset(strokeLength, 0f), horizontalStroke))
            addRect(Rect(cropRect.topRight - Offset(strokeWidth, 0f), verticalStroke))

            // 右下角
            addRect(Rect(cropRect.bottomRight - Offset(strokeLength, strokeWidth), horizontalStroke))
            addRect(Rect(cropRect.bottomRight - Offset(strokeWidth, strokeLength), verticalStroke))
        }

        drawPath(path, Color.White)
    }
}

/**
 * Forwards every camera parameter unchanged to CameraView, wrapped in PermissionView for the
 * CAMERA permission.
 */
@Composable
fun CameraViewPermission(
    modifier: Modifier = Modifier,
    preview: Preview,                                           // Preview use case
    imageCapture: ImageCapture? = null,                         // Image capture use case, optional
    imageAnalysis: ImageAnalysis? = null,                       // Image analysis use case, optional
    cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA,
    scaleType: PreviewView.ScaleType = PreviewView.ScaleType.FILL_CENTER,
    enableTorch: Boolean = false,                               // false: Off, true: Torch mode on
    focusOnTap: Boolean = false                                 // Focus the camera where the preview is tapped
) {
    val context = LocalContext.current
    PermissionView(
        Manifest.permission.CAMERA,
        "请打开相机权限",
        { },
        {
            CameraView(
                modifier, preview, imageCapture, imageAnalysis, cameraSelector, scaleType, enableTorch, focusOnTap
            )
        }
    )
}

/**
 * onDismissRequest does nothing, so tapping outside or pressing back leaves the dialog open; only
 * the confirm button runs the callback.
 */
@Composable
private fun Rationale(
    text: String,
    onRequestPermission: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = { },
        confirmButton = {
            TextButton(onClick = onRequestPermission) {
                Text("确定")
            }
        },
        title = {
            Text("权限申请")
        },
        text = {
            Text(text)
        }
    )
}

@Composable
fun CameraView(
    modifier: Modifier = Modifier,
    preview: Preview,                                           // Preview use case
    imageCapture: ImageCapture? = null,                         // Image capture use case, optional
    imageAnalysis: ImageAnalysis? = null,                       // Image analysis use case, optional
    cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA,
    scaleType: PreviewView.ScaleType = PreviewView.ScaleType.FILL_CENTER,
    enableTorch: Boolean = false,                               // false: Off, true: Torch mode on
    focusOnTap: Boolean = false                                 // Focus the camera where the preview is tapped
) {
    val context = LocalContext.current
    // Remembered so the same PreviewView survives recomposition; the AndroidView factory returns
    // this instance and the preview's surface provider points at it.
    val previewView = remember { PreviewView(context) }         // Preview UI
    val lifecycleOwner = LocalLifecycleOwner.current
    // Starts as null and is set once the provider future completes; while it is null, no camera is
    // bound and camera stays null.
    val cameraProvider by produceState<ProcessCameraProvider?>(null) {
        value = getCameraProvider(context)
    }

    // Bind the use cases to the lifecycle whenever the camera provider changes
    val camera = remember(cameraProvider) {
        // Keyed on the provider, so binding happens once after it arrives; unbindAll clears
        // earlier bindings first, and listOfNotNull drops the optional use cases that were not
        // supplied.
        if (cameraProvider != null) {
            cameraProvider?.unbindAll()
            listOfNotNull(preview, imageAnalysis, imageCapture)
                .let{ cameraProvider?.bindToLifecycle(lifecycleOwner, cameraSelector, *(it.toTypedArray())) }
        } else null
    }

    // Attach the preview surface and apply the scale type
    LaunchedEffect(true) {
        // Runs only once, so a scaleType passed in a later recomposition is not applied.
        preview.setSurfaceProvider(previewView.getSurfaceProvider())
        previewView.scaleType = scaleType
    }

    // Enable torch whenever it's needed
    LaunchedEffect(camera, enableTorch) {
        // Reruns when the bound camera or enableTorch changes; devices without a flash unit skip
        // the request, and the call suspends until the torch request completes.
        camera?.let {
            if (camera.cameraInfo.hasFlashUnit())
                it.cameraControl.enableTorch(context, enableTorch)
        }
    }

    // Release the camera when leaving the composition
    DisposableEffect(Unit) {
        // The delegated cameraProvider is read at dispose time, so the provider obtained after the
        // first composition is the one unbound.
        onDispose {
            cameraProvider?.unbindAll()
        }
    }

    AndroidView(
        factory = { previewView },
        modifier = modifier
            .fillMaxSize()
            .pointerInput(camera, focusOnTap) {
                // pointerInput restarts when camera or focusOnTap changes; with focusOnTap false
                // the block returns and taps are not handled.
                if (focusOnTap) {
                    detectTapGestures(onTap = { offset ->
                        camera?.let {
                            // The factory maps view pixels to normalized surface coordinates: a
                            // tap at (540, 960) on a 1080×1920 view becomes the centre point.
                            val factory = SurfaceOrientedMeteringPointFactory(
                                size.width.toFloat(),
                                size.height.toFloat()
                            )
                            val point = factory.createPoint(offset.x, offset.y)
                            it.cameraControl.startFocusAndMetering(FocusMeteringAction.Builder(point).build())
                        }
                    })
                }
            }
    )
}

// Obtains the process camera provider
private suspend fun getCameraProvider(context: Context) = suspendCoroutine { continuation ->
    val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
    // The listener runs on the main executor after the future completes, so get() returns the
    // provider without blocking and resumes the waiting coroutine.
    cameraProviderFuture.addListener(
        { continuation.resume(cameraProviderFuture.get()) },
        ContextCompat.getMainExecutor(context)
    )
}

// Convenience function to control the flash
private suspend fun CameraControl.enableTorch(context: Context, torch: Boolean): Unit = suspendCoroutine { continuation ->
    enableTorch(torch).addListener(
        { continuation.resume(Unit) },
        ContextCompat.getMainExecutor(context)
    )
}
