/*
 * Builds an image-picking flow from two Compose dialogs that share one ImagePreViewDialogState.
 * The preview dialog, shown while showPreview is true, displays the current image and has a button
 * that opens the system content picker for images. A picked Uri fills imageData and image and
 * raises showZoomCropper. The cropper dialog then crops that bitmap, stores the result back into
 * image, encodes it as a base64 PNG data URL and passes it to onPicker before closing itself. The
 * preview dialog composes the cropper with its own state, so the two dialogs act on the same flags
 * and image.
 */
package com.velbezo.companion.components.dialog

import android.graphics.Bitmap
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.velbezo.companion.R
import com.velbezo.companion.components.cropper.ImageCropper
import com.velbezo.companion.components.cropper.draw.DrawRectangleHole
import com.velbezo.companion.components.cropper.model.CropDefaults
import com.velbezo.companion.components.cropper.model.CropOutlineProperty
import com.velbezo.companion.components.cropper.model.OutlineType
import com.velbezo.companion.components.cropper.model.RectCropShape
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.utils.convertUriToDataImage
import com.velbezo.companion.utils.loadBitmap
import java.io.ByteArrayOutputStream

/**
 * A keyless remember keeps one state instance for as long as the calling composable stays in
 * composition, so flag changes made in callbacks survive recomposition. Nothing in this file sets
 * showPreview to true, so a caller that wants the preview opened must hold this state and set that
 * flag itself.
 */
@Composable
fun rememberImageViewDialogState(): ImagePreViewDialogState {
    return remember {
        ImagePreViewDialogState()
    }
}

/**
 * Shows the preview panel only while state.showPreview is true, but always composes
 * ImageZoomCropper with the same state. onPicker receives only the cropped data string, never the
 * raw picked Uri.
 */
@Composable
fun ImagePreviewDialog(
    modifier: Modifier = Modifier,
    title: String,
    onPicker: (String) -> Unit,
    state: ImagePreViewDialogState = rememberImageViewDialogState(),
) {
    val context = LocalContext.current
    // GetContent yields null when the user backs out of the picker, and then nothing changes. The
    // order inside matters: imageData is converted first, image is decoded from it, and only then
    // is showZoomCropper raised, because the cropper reads state.image with a non-null assertion
    // when it first composes.
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) {
            if (it != null) {
                state.imageData = convertUriToDataImage(context, it)
                state.image = loadBitmap(state.imageData)
                state.showZoomCropper = true
            }
        }
    if (state.showPreview) {
        CustomerDialog(
            onDismiss = {
                state.showPreview = false
            },
        ) {
            Column(
                modifier =
                    modifier
                        .fillMaxSize()
                        .background(Color.White)
                        .clickableNoRipple(onClick = {}),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Both the back arrow and the dialog's own dismissal only clear showPreview; the
                // picked image and its data stay in state.
                TopNavBar(title = title, onDismiss = { state.showPreview = false })
                Column(
                    modifier =
                        modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .background(Color.White)
                            .padding(24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A fixed 327 by 314 dp frame. Both image layers fill it, are clipped to 24 dp
                    // corners and use ContentScale.Crop, so an image of another aspect ratio is
                    // scaled to cover the frame and its overflow is cut off.
                    Box(
                        modifier =
                            modifier
                                .width(327.dp)
                                .height(314.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // After a successful crop state.image holds the cropped bitmap, so this
                        // layer shows the crop result rather than the originally picked file.
                        state.image?.let {
                            Image(
                                bitmap = it,
                                modifier =
                                    modifier
                                        .fillMaxSize()
                                        .clip(RoundedCornerShape(24.dp)),
                                contentDescription = "",
                                contentScale = ContentScale.Crop,
                            )
                        }
                        state.imageData.let {
                            // An empty imageData skips the remote load. A value starting with
                            // "http" is loaded asynchronously and drawn after the local bitmap in
                            // the same box, so it covers that bitmap.
                            if (it.isNotEmpty() && it.startsWith("http")) {
                                AsyncImage(
                                    model = it,
                                    contentDescription = "",
                                    modifier =
                                        modifier
                                            .fillMaxSize()
                                            .clip(RoundedCornerShape(24.dp)),
                                    contentScale = ContentScale.Crop,
                                )
                            }
                        }
                    }
                    Spacer(modifier = modifier.height(24.dp))
                    Row(
                        modifier =
                            modifier
                                .fillMaxWidth()
                                .height(52.dp)
                                .border(1.dp, color = Color(0xFF000000), RoundedCornerShape(40.dp))
                                .clickableNoRipple(onClick = {
                                    launcher.launch("image/*")
                                }),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "从手机相册选择",
                            style =
                                TextStyle(
                                    color = Color(0xFF000000),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight(500),
                                    lineHeight = 24.sp,
                                ),
                        )
                    }
                }
            }
        }
    }
    // Placed outside the showPreview check, so the cropper can appear even after the preview is
    // closed; it renders nothing unless state.showZoomCropper is true.
    ImageZoomCropper(onPicker = onPicker, state = state)
}

/**
 * Everything sits inside the showZoomCropper check, so every remember below is dropped when the
 * cropper closes and re-created on the next opening. imageBitmap therefore takes state.image as it
 * is at each opening. The code requires state.image to be non-null whenever showZoomCropper
 * becomes true.
 */
@Composable
fun ImageZoomCropper(
    modifier: Modifier = Modifier,
    onPicker: (String) -> Unit,
    state: ImagePreViewDialogState = rememberImageViewDialogState(),
) {
    if (state.showZoomCropper) {
        val cropSize = 20.dp
        // Converts the 20 dp crop size to pixels with the current density, for example 40f at a
        // density of 2.0. The same value goes to the cropper properties and to DrawRectangleHole,
        // so both use one size.
        val cropSizePx: Float = with(LocalDensity.current) { cropSize.toPx() }
        val cropProperties by remember {
            mutableStateOf(
                CropDefaults.properties(
                    cropSize = cropSizePx,
                    cropOutlineProperty =
                        CropOutlineProperty(
                            OutlineType.Rect,
                            RectCropShape(0, "Rect"),
                        ),
                ),
            )
        }
        var imageBitmap by remember { mutableStateOf(state.image!!) }
        // Setting crop to true asks ImageCropper to produce a crop. It is reset in onCropSuccess
        // so that a later tap on the finish button can trigger another crop.
        var crop by remember { mutableStateOf(false) }
        var isCropping by remember { mutableStateOf(false) }
        CustomerDialog(
            onDismiss = {
                state.showZoomCropper = false
            },
        ) {
            Box(
                modifier =
                    modifier
                        .fillMaxSize()
                        .background(Color.Black)
                        .clickableNoRipple(onClick = {}),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier =
                        modifier
                            .fillMaxWidth()
                            .background(Color.Black),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The success handler first overwrites state.image, so the preview shows the
                    // crop. It then compresses the bitmap to PNG, which is lossless, so the
                    // quality of 100 has no effect. onPicker receives a string of the form
                    // data:image/png;base64,... encoded with NO_WRAP, so no line breaks appear
                    // inside it. Finally the handler closes the cropper.
                    ImageCropper(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        imageBitmap = imageBitmap,
                        contentDescription = "Image Cropper",
                        cropProperties = cropProperties,
                        crop = crop,
                        onCropStart = {
                            isCropping = true
                        },
                        onCropSuccess = {
                            isCropping = false
                            crop = false
                            state.image = it
                            // Hand the cropped image over as a base64 data string
                            val stream = ByteArrayOutputStream()
                            it.asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream)
                            onPicker("data:image/png;base64," + Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP))
                            state.showZoomCropper = false
                        },
                    )
                }
                // Drawn after the cropper column inside the Box, so it sits above the image, and
                // it gets the same pixel size as the cropper's cropSize.
                DrawRectangleHole(cropSizePx)
                // Aligned to the bottom of the full-screen Box and drawn last, so the two actions
                // overlay the cropper; SpaceBetween pushes one action to each edge.
                Row(
                    modifier =
                        modifier
                            .fillMaxWidth()
                            .height(46.dp)
                            .align(Alignment.BottomCenter),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Closes the cropper without calling onPicker. state.image keeps the uncropped
                    // bitmap that the launcher callback loaded.
                    Box(
                        modifier =
                            modifier
                                .padding(horizontal = 24.dp)
                                .wrapContentSize()
                                .clickableNoRipple(
                                    onClick = {
                                        state.showZoomCropper = false
                                    },
                                ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            text = "取消",
                            style =
                                TextStyle(
                                    textAlign = TextAlign.Center,
                                    color = Color(0xFFFFFFFF),
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight(400),
                                ),
                        )
                    }

                    // Only sets crop. Storing the result, calling onPicker and closing all happen
                    // later in onCropSuccess, once ImageCropper reacts.
                    Box(
                        modifier =
                            modifier
                                .padding(horizontal = 24.dp)
                                .wrapContentSize()
                                .clickableNoRipple(
                                    onClick = {
                                        crop = true
                                    },
                                ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            text = "完成",
                            style =
                                TextStyle(
                                    textAlign = TextAlign.Center,
                                    color = Color(0xFFFFFFFF),
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight(400),
                                ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * The outer Box centres the title across the full bar width, apart from the back button. That
 * button is aligned to the start, its tap area spans the bar height plus 8 dp on each side, and
 * tapping it calls onDismiss.
 */
@Composable
private fun TopNavBar(
    modifier: Modifier = Modifier,
    title: String,
    onDismiss: () -> Unit,
) {
    Box(
        modifier = modifier.fillMaxWidth().height(42.dp),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier =
                modifier
                    .align(Alignment.CenterStart)
                    .fillMaxHeight()
                    .padding(start = 8.dp, end = 8.dp)
                    .clickableNoRipple(onClick = onDismiss),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(R.drawable.icon_arrow_left),
                contentDescription = "返回",
                modifier = modifier.size(24.dp),
            )
        }
        Text(
            text = title,
            style =
                TextStyle(
                    textAlign = TextAlign.Center,
                    color = Color(0xFF000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(500),
                ),
        )
    }
}
