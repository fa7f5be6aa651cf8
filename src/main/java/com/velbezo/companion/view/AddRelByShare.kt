/*
 * Builds a multi-step form screen for adding an elder as a contact, driven entirely by
 * AddRelByShareViewModel. The screen reads model.step to choose which input section to show, and a
 * single button calls model.onNextAndSubmit to move forward or submit. Each section composable
 * obtains the view model through hiltViewModel(), so it reads and writes the same view model
 * instance as the screen while they share a ViewModelStoreOwner. Input flows one way: a field
 * calls an update method on the model, and recomposition shows the new value. Completion is shown
 * through model.showSuccessDialog.
 */
package com.velbezo.companion.view

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velbezo.companion.components.LayoutWarp
import com.velbezo.companion.components.TopNavBar
import com.velbezo.companion.components.dialog.rememberImageViewDialogState
import com.velbezo.companion.components.form.CustomTextField
import com.velbezo.companion.components.form.ImagePicker
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.navigation.LocalNavController
import com.velbezo.companion.utils.loadBitmap
import com.velbezo.companion.view.components.ElderSuccessSheet
import com.velbezo.companion.viewModel.AddRelByShareViewModel
import com.velbezo.companion.viewModel.AddRelStep

/**
 * Hosts whichever step the model is on, the shared next/submit button and the success sheet. The
 * system back gesture and the top bar back arrow both go through model.onBack, so either one gets
 * the same back-step behavior.
 */
@Composable
fun AddRelByShare(
    modifier: Modifier = Modifier,
    model: AddRelByShareViewModel = hiltViewModel()
) {
    // Captured here so the tap handler below can clear focus and drop the keyboard without reading
    // composition locals inside a gesture lambda.
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    val controller = LocalNavController.current
    // Sends the system back press to the model instead of letting it pop the screen directly, so
    // the model decides whether back means the previous step or leaving.
    BackHandler {
        model.onBack(controller)
    }
    LayoutWarp(model, Color.White) {
        Scaffold(
            modifier = modifier,
            topBar = {
                TopNavBar(
                    modifier = modifier.background(Color.White),
                    title = "添加老人为联系人",
                    onBack = { model.onBack(it) }
                )
            },
            content = { innerPadding ->
                Column(
                    modifier = modifier
                        .background(Color.White)
                        .fillMaxSize()
                        .pointerInput(Unit) {
                            // Added before the padding modifiers, so taps anywhere in the column,
                            // padding included, clear text focus.
                            detectTapGestures(onTap = {
                                focusManager.clearFocus()
                            })
                        }
                        .padding(innerPadding)
                        .padding(24.dp)
                        .verticalScroll(rememberScrollState())
                    ,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Only these three steps draw an input section. Any other step value shows
                    // nothing above the button.
                    when (model.step) {
                        AddRelStep.ElderNickName -> ElderNickName()
                        AddRelStep.RelNickName -> RelNickName()
                        AddRelStep.RelAvatar -> RelAvatar()
                        else -> {}
                    }

                    Spacer(modifier = modifier.height(24.dp))

                    // The button label and action depend only on model.step. The model decides
                    // whether a click advances the step or submits.
                    Row(
                        modifier = modifier
                            .width(327.dp)
                            .height(52.dp)
                            .background(Color.Black, RoundedCornerShape(40.dp))
                            .clickableNoRipple {
                                // Passes the Android context along, so the model can do
                                // context-dependent work when it advances or submits.
                                model.onNextAndSubmit(context)
                            },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label switches to the submit text only on the RelAvatar step. Every
                        // earlier step shows the next-step text.
                        Text(
                            text = if (model.step == AddRelStep.RelAvatar) "提交" else "下一步",
                            style = TextStyle(
                                color = Color(0xFFffffff),
                                fontSize = 16.sp,
                                fontWeight = FontWeight(500),
                                lineHeight = 24.sp,
                            )
                        )
                    }

                    // Placed in the column so it shows whenever model.showSuccessDialog is true.
                    // Dismissing it only resets that flag through the model.
                    ElderSuccessSheet(show = model.showSuccessDialog, onDismiss = {
                        model.updateShowSuccessDialog(false)
                    })
                }
            }
        )
    }
}

/**
 * First step: collects what the user calls the elder. The field shows model.elderNickName, and
 * each edit goes to updateElderNickName.
 */
@Composable
private fun ElderNickName(modifier: Modifier = Modifier, model: AddRelByShareViewModel = hiltViewModel()) {
    Text(
        text = "我怎么称呼老人",
        style = TextStyle(
            color = Color(0xFF000000),
            fontSize = 20.sp,
            fontWeight = FontWeight(500),
        )
    )
    Spacer(modifier = modifier.height(16.dp))

    // The field holds no text of its own. Typing updates the model, and the new value comes back
    // through value on recomposition.
    CustomTextField(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .border(1.dp, color = Color(0xFFE0E0E0), RoundedCornerShape(40.dp)),
        value = model.elderNickName,
        onValueChange = { model.updateElderNickName(it) },
        warpModifier = modifier.padding(horizontal = 24.dp),
        placeholderText = "例如：奶奶",
        placeholderTextStyle = TextStyle(
            color = Color(0xFFCCCCCC),
            fontSize = 18.sp,
            fontWeight = FontWeight(500),
            lineHeight = 25.2.sp,
        ),
        textFieldStyle = LocalTextStyle.current.copy(
            color = Color(0xFF000000),
            fontSize = 18.sp,
            fontWeight = FontWeight(500),
        )
    )
}

/**
 * Second step: collects what the elder calls the user, with the same field layout as ElderNickName
 * but bound to relNickName.
 */
@Composable
private fun RelNickName(modifier: Modifier = Modifier, model: AddRelByShareViewModel = hiltViewModel()) {
    Text(
        text = "老人怎么称呼我",
        style = TextStyle(
            color = Color(0xFF000000),
            fontSize = 20.sp,
            fontWeight = FontWeight(500),
        )
    )
    Spacer(modifier = modifier.height(16.dp))

    CustomTextField(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .border(1.dp, color = Color(0xFFE0E0E0), RoundedCornerShape(40.dp)),
        value = model.relNickName,
        onValueChange = { model.updateRelNickName(it) },
        warpModifier = modifier.padding(horizontal = 24.dp),
        placeholderText = "例如：阿杰",
        placeholderTextStyle = TextStyle(
            color = Color(0xFFCCCCCC),
            fontSize = 18.sp,
            fontWeight = FontWeight(500),
            lineHeight = 25.2.sp,
        ),
        textFieldStyle = LocalTextStyle.current.copy(
            color = Color(0xFF000000),
            fontSize = 18.sp,
            fontWeight = FontWeight(500),
        )
    )
}

/**
 * Last step: picks the avatar the user shows to the elder. The picked result goes to the model,
 * and the model's stored value drives the preview state.
 */
@Composable
private fun RelAvatar(modifier: Modifier = Modifier, model: AddRelByShareViewModel = hiltViewModel()) {
    // Remembered, so the same dialog state object lives across recompositions while its fields are
    // refreshed below.
    val imageViewDialogState = rememberImageViewDialogState()
    // Copied from the model on every recomposition, so the preview follows the latest value from
    // updateRelAvatar.
    imageViewDialogState.imageData = model.relAvatar
    // Decoding runs only when there is image data, and it repeats on each recomposition of this
    // section.
    if (imageViewDialogState.imageData.isNotEmpty()) {
        imageViewDialogState.image = loadBitmap(imageViewDialogState.imageData)
    }

    Text(
        text = "我给老人看的头像",
        style = TextStyle(
            color = Color(0xFF000000),
            fontSize = 20.sp,
            fontWeight = FontWeight(500),
        )
    )
    Spacer(modifier = modifier.height(16.dp))

    // onPicker hands the picked value to the model. That value then returns through
    // model.relAvatar into imageViewDialogState on the next recomposition.
    ImagePicker(
        title = "我给老人看的头像",
        onPicker = {
            model.updateRelAvatar(it)
        },
        imageViewDialogState = imageViewDialogState
    )
}
