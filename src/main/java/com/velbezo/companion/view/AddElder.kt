/*
 * Runs the add-elder flow as one screen whose body changes with AddElderViewModel.step, showing
 * one input at a time for ElderName, ElderAvatar, ElderNickName, RelNickName and RelAvatar.
 * AddElder owns the frame, the back handling, the shared action button and the success sheet. Each
 * private step composable draws one heading plus one text field or image picker bound to a single
 * view-model field. Every step gets its model from hiltViewModel(), which resolves from the same
 * ViewModelStoreOwner as AddElder, so all steps read and write one shared instance. Input goes
 * into the view model's update methods, and the recomposition that follows redraws the fields from
 * its state.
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
import com.velbezo.companion.viewModel.AddElderStep
import com.velbezo.companion.viewModel.AddElderViewModel

/**
 * Screen entry point: all navigation between steps and the final submit are left to the view
 * model, so this function only reflects model.step, model.showSuccessDialog and the field values.
 */
@Composable
fun AddElder(modifier: Modifier = Modifier, model: AddElderViewModel = hiltViewModel()) {
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    val navController = LocalNavController.current

    // Consumes the system back gesture so it goes through model.onBack, the same path as the top
    // bar's back arrow, instead of popping the destination directly.
    BackHandler {
        model.onBack(navController)
    }

    LayoutWarp(model, Color.White) {
        Scaffold(
            modifier = modifier,
            topBar = {
                TopNavBar(modifier.background(Color.White), "新增老人", onBack = { model.onBack(it) })
            }
        ) { contentPadding ->
            Column(
                modifier = modifier
                    .background(Color(0xFFFFFFFF))
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // Tapping outside a field clears the keyboard focus
                        detectTapGestures(onTap = {
                            focusManager.clearFocus()
                        })
                    }
                    .padding(contentPadding)
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Exactly one step body is shown per composition; any AddElderStep value not
                // listed here renders no field, leaving only the button and the success sheet.
                when (model.step) {
                    AddElderStep.ElderName -> ElderName()
                    AddElderStep.ElderAvatar -> ElderAvatar()
                    AddElderStep.ElderNickName -> ElderNickName()
                    AddElderStep.RelNickName -> RelNickName()
                    AddElderStep.RelAvatar -> RelAvatar()
                    else -> {}
                }
                Spacer(modifier.height(24.dp))
                // Single action button shared by every step; it keeps a fixed 327 by 52 dp pill
                // shape and sits below whichever step body is active.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                    modifier = modifier
                        .width(327.dp)
                        .height(52.dp)
                        .background(
                            Color(0xFF000000),
                            shape = RoundedCornerShape(40.dp)
                        )
                        .clickableNoRipple {
                            // One handler both advances and submits, so the step check lives in
                            // the view model; context is passed along for whatever that method
                            // needs from the platform.
                            model.onNextAndSubmit(context)
                        }

                ) {
                    // The label only mirrors the step: it reads as the submit label on RelAvatar
                    // and as next on every other step, but the action itself is decided by
                    // onNextAndSubmit.
                    Text(
                        text = if (model.step == AddElderStep.RelAvatar) "提交" else "下一步",
                        style = TextStyle(
                            color = Color(0xFFFFFFFF),
                            fontSize = 16.sp,
                            lineHeight = 24.sp,
                            fontWeight = FontWeight(500)
                        )
                    )
                }
                // Visibility is driven entirely by model.showSuccessDialog; dismissing writes
                // false back, so the sheet stays hidden until the view model sets the flag again.
                ElderSuccessSheet(show = model.showSuccessDialog, onDismiss = {
                    model.updateShowSuccessDialog(false)
                })
            }
        }
    }
}

/**
 * Heading plus a controlled text field for the elder's name; the field shows model.elderName and
 * each keystroke goes through updateElderName, so text only changes once the view model stores it.
 */
@Composable
private fun ElderName(modifier: Modifier = Modifier, model: AddElderViewModel = hiltViewModel()) {
    Text(
        "老人姓名", style = TextStyle(
            color = Color(0xFF000000),
            fontSize = 20.sp,
            fontWeight = FontWeight(500)
        )
    )
    Spacer(modifier.height(16.dp))
    CustomTextField(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .border(width = 1.dp, Color(0xFFE0E0E0), shape = RoundedCornerShape(40.dp)),
        placeholderTextStyle = TextStyle(
            color = Color(0xFFCCCCCC),
            fontSize = 18.sp,
            lineHeight = 25.2.sp,
            fontWeight = FontWeight(500)
        ),
        placeholderText = "请输入",
        value = model.elderName,
        onValueChange = { model.updateElderName(it) },
        warpModifier = modifier.padding(horizontal = 24.dp),
        textFieldStyle = LocalTextStyle.current.copy(color = Color(0xFF000000), fontSize = 18.sp, fontWeight = FontWeight(500)),
    )
}

/**
 * Heading plus image picker for the elder's avatar, with the picker's dialog state rebuilt from
 * model.elderAvatar on each recomposition.
 */
@Composable
private fun ElderAvatar(modifier: Modifier = Modifier, model: AddElderViewModel = hiltViewModel()) {
    val imageViewDialogState = rememberImageViewDialogState()
    // Reassigned on every recomposition so the picker always reflects the view model, including
    // after onPicker stores a new value and triggers a redraw.
    imageViewDialogState.imageData = model.elderAvatar
    // Empty data means no avatar has been picked yet, so loadBitmap is skipped and the state's
    // image is left as it was.
    if (imageViewDialogState.imageData.isNotEmpty()) {
        imageViewDialogState.image = loadBitmap(imageViewDialogState.imageData)
    }
    Text(
        "老人头像", style = TextStyle(
            color = Color(0xFF000000),
            fontSize = 20.sp,
            fontWeight = FontWeight(500)
        )
    )
    Spacer(modifier.height(16.dp))
    // A pick is only forwarded to updateElderAvatar; the preview updates on the next recomposition
    // through the assignments above, not inside this callback.
    ImagePicker(
        title = "老人头像",
        onPicker = { model.updateElderAvatar(it) },
        imageViewDialogState = imageViewDialogState
    )
}

/**
 * Same controlled field pattern as ElderName, bound to model.elderNickName and
 * updateElderNickName, for how the user addresses the elder.
 */
@Composable
private fun ElderNickName(modifier: Modifier = Modifier, model: AddElderViewModel = hiltViewModel()) {
    Text(
        "我怎么称呼老人", style = TextStyle(
            color = Color(0xFF000000),
            fontSize = 20.sp,
            fontWeight = FontWeight(500)
        )
    )
    Spacer(modifier.height(16.dp))
    CustomTextField(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .border(width = 1.dp, Color(0xFFE0E0E0), shape = RoundedCornerShape(40.dp)),
        placeholderTextStyle = TextStyle(
            color = Color(0xFFCCCCCC),
            fontSize = 18.sp,
            lineHeight = 25.2.sp,
            fontWeight = FontWeight(500)
        ),
        placeholderText = "例如：奶奶",
        value = model.elderNickName,
        onValueChange = { model.updateElderNickName(it) },
        warpModifier = modifier.padding(horizontal = 24.dp),
        textFieldStyle = LocalTextStyle.current.copy(color = Color(0xFF000000), fontSize = 18.sp, fontWeight = FontWeight(500)),
    )
}

/**
 * Same controlled field pattern, bound to model.relNickName and updateRelNickName, for how the
 * elder addresses the user.
 */
@Composable
private fun RelNickName(modifier: Modifier = Modifier, model: AddElderViewModel = hiltViewModel()) {
    Text(
        "老人怎么称呼我", style = TextStyle(
            color = Color(0xFF000000),
            fontSize = 20.sp,
            fontWeight = FontWeight(500)
        )
    )
    Spacer(modifier.height(16.dp))
    CustomTextField(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .border(width = 1.dp, Color(0xFFE0E0E0), shape = RoundedCornerShape(40.dp)),
        placeholderTextStyle = TextStyle(
            color = Color(0xFFCCCCCC),
            fontSize = 18.sp,
            lineHeight = 25.2.sp,
            fontWeight = FontWeight(500)
        ),
        placeholderText = "例如：阿杰",
        value = model.relNickName,
        onValueChange = { model.updateRelNickName(it) },
        warpModifier = modifier.padding(horizontal = 24.dp),
        textFieldStyle = LocalTextStyle.current.copy(color = Color(0xFF000000), fontSize = 18.sp, fontWeight = FontWeight(500)),
    )
}

/**
 * Last step of the flow, the one whose button reads as submit; it mirrors ElderAvatar but reads
 * model.relAvatar and writes through updateRelAvatar.
 */
@Composable
private fun RelAvatar(modifier: Modifier = Modifier, model: AddElderViewModel = hiltViewModel()) {
    val imageViewDialogState = rememberImageViewDialogState()
    // Same per-recomposition refresh as in ElderAvatar, with loadBitmap skipped while relAvatar is
    // still empty.
    imageViewDialogState.imageData = model.relAvatar
    if (imageViewDialogState.imageData.isNotEmpty()) {
        imageViewDialogState.image = loadBitmap(imageViewDialogState.imageData)
    }
    Text(
        "我给老人看的头像", style = TextStyle(
            color = Color(0xFF000000),
            fontSize = 20.sp,
            fontWeight = FontWeight(500)
        )
    )
    Spacer(modifier.height(16.dp))
    ImagePicker(
        title = "我给老人看的头像",
        onPicker = { model.updateRelAvatar(it) },
        imageViewDialogState = imageViewDialogState
    )
}
