/*
 * Shows one elder's details screen with three bottom sheets for sharing, deleting and editing.
 * ElderDetail finds the elder in the shared GlobalShare.elders flow by the id the view model
 * holds, then lays out the top bar and content inside LayoutWarp and a Scaffold. The sheets get
 * the view model through hiltViewModel(), which returns the instance scoped to the nearest
 * ViewModelStoreOwner, so under one owner they share the screen's dialog flags and editor fields.
 * Edits go through the editor type and value, then modifyRelative. Deletion goes through
 * deleteElder, and the screen leaves once model.deleted is true.
 */
package com.velbezo.companion.view

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.lightspark.composeqr.QrCodeView
import com.velbezo.companion.R
import com.velbezo.companion.components.LayoutWarp
import com.velbezo.companion.components.dialog.BottomDialog
import com.velbezo.companion.components.dialog.ImagePreviewDialog
import com.velbezo.companion.components.dialog.rememberImageViewDialogState
import com.velbezo.companion.components.form.CustomTextField
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.navigation.LocalNavController
import com.velbezo.companion.viewModel.EditorDetailType
import com.velbezo.companion.viewModel.ElderDetailViewModel
import com.velbezo.companion.viewModel.GlobalShare
import com.velbezo.network.model.Elder

/**
 * Reads the focus manager, nav controller and context from composition locals once and hands them
 * down, so the children and dialog callbacks use the screen's own instances.
 */
@Composable
fun ElderDetail(
    modifier: Modifier = Modifier,
    model: ElderDetailViewModel = hiltViewModel()
) {
    val focusManager = LocalFocusManager.current
    val controller = LocalNavController.current
    val context = LocalContext.current
    // Collects the shared elder list as Compose state; each emission recomposes readers of
    // elders.value, which lets the derived lookup below follow additions and removals.
    val elders = GlobalShare.elders.collectAsState()
    // The elder currently shown, looked up by the id held in the view model
    val elderState = remember(elders) {
        // Recomputes only when a snapshot state read inside changes. The remember key is the State
        // holder, which stays the same across recompositions, so elder list updates are picked up
        // by derivedStateOf. The !! makes a missing match throw, so the elder with
        // model.elderUserId must be present in GlobalShare.elders whenever this screen composes,
        // which is why a delete stops reading it below.
        derivedStateOf {
            elders.value.firstOrNull {
                it.elderUserId == model.elderUserId.value
            }!!
        }
    }
    // A delegated local is only evaluated where it is read, at the share sheet call, so declaring
    // it here does not run the lookup or its !!.
    val elder by elderState
    // After a delete the screen only leaves and reads the elder no more: the home list's refresh
    // drops it from GlobalShare while this screen is still on its way out.
    if (model.deleted) {
        // LaunchedEffect keyed on Unit starts once when this branch enters composition, so
        // recompositions while deleted stays true do not pop the back stack again.
        LaunchedEffect(Unit) { controller.popBackStack() }
        // Returning here skips the Scaffold and every dialog, including ShareBottomSheet, the only
        // place that reads elder.
        return
    }
    // Created at screen level so the content, which receives it, and ImagePreviewDialog below act
    // on the same preview state.
    val imageViewDialogState = rememberImageViewDialogState()
    LayoutWarp(
        viewModel = model,
        statusBarColor = Color.White
    ) {
        // The top bar and content get elderState itself rather than the resolved elder, so the
        // lookup runs inside them when they read it; ElderDetailTopBar(...) returns something that
        // is invoked straight away with ().
        Scaffold(
            modifier = modifier,
            topBar = {
                ElderDetailTopBar(
                    modifier = modifier,
                    elder = elderState,
                    navController = controller
                )()
            },
            content = { paddingValues ->
                ElderDetailContent(
                    modifier = modifier.padding(paddingValues),
                    focusManager = focusManager,
                    model = model,
                    elder = elderState,
                    imageViewDialogState = imageViewDialogState
                )
            }
        )
    }
    // Picking an image sets the editor type to RelAvatar and the editor value to the picked URL,
    // then calls modifyRelative, the same call the edit sheet's save button makes; type and value
    // are set first so they are in place when modifyRelative is called.
    ImagePreviewDialog(
        title = "我给老人看的头像",
        onPicker = { imgUrl ->
            model.updateEditorType(EditorDetailType.RelAvatar)
            model.updateEditorValue(imgUrl)
            model.modifyRelative(context)
        },
        state = imageViewDialogState
    )

    // Passing the resolved elder is what triggers the derivedStateOf lookup during this
    // composition.
    ShareBottomSheet(
        elder = elder
    )
    // Neither sheet takes arguments; both reach the screen's view model through their
    // hiltViewModel() default.
    DeleteBottomSheet()
    EditBottomSheet()
}

/**
 * One row of the detail card, with the label at the leading edge and the value plus a right arrow
 * at the trailing edge. When isAvatar is true, value is loaded as an image address by Coil;
 * otherwise it is shown as text.
 */
@Composable
internal fun DetailCardItem(
    modifier: Modifier = Modifier,
    model: ElderDetailViewModel = hiltViewModel(),
    isAvatar: Boolean = false,
    label: String,
    value: String,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            style = TextStyle(
                color = Color(0xFF000000),
                fontSize = 14.sp,
                fontWeight = FontWeight(400)
            )
        )
        // The weighted spacer takes all width the label and the value row leave over. On a 360dp
        // row with 16dp padding each side, 328dp remains, and whatever the two sides don't use
        // goes to the spacer, pushing the value and arrow to the end.
        Spacer(
            modifier = modifier
                .weight(1f)
        )
        // Only this inner row calls onClick, so touching the label or the gap does nothing.
        Row(
            modifier = modifier
                .wrapContentSize()
                .clickableNoRipple {
                    onClick()
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (isAvatar) {
                // Crop fills the 64dp square and cuts the overflow; the 8dp rounded clip comes
                // after sizing, so it rounds the corners of the cropped square.
                AsyncImage(
                    model = value,
                    contentDescription = "",
                    modifier = modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop
                )
            } else {
                Text(
                    text = value,
                    style = TextStyle(
                        color = Color(0xFF000000),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(400)
                    )
                )
            }
            Spacer(
                modifier = modifier.width(4.dp)
            )
            Image(
                painter = painterResource(id = R.drawable.icon_arrow_right),
                contentDescription = "进入",
                modifier = modifier
                    .size(16.dp)
            )
        }
    }
}

/**
 * Share sheet with the elder's name and a QR code carrying the elder's id, shown while
 * model.showShareDialog is set.
 */
@Composable
private fun ShareBottomSheet(
    modifier: Modifier = Modifier,
    model: ElderDetailViewModel = hiltViewModel(),
    elder: Elder
) {
    // onDismiss does nothing, so in this code the sheet is hidden only by the close button below,
    // which sets the flag to false.
    BottomDialog(
        model.showShareDialog,
        onDismiss = {}
    ) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(Color(0xFFFFFFFF), shape = RoundedCornerShape(32.dp))
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 56.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = elder.elderName,
                style = TextStyle(
                    color = Color(0xFF000000),
                    fontSize = 20.sp,
                    fontWeight = FontWeight(500)
                )
            )
            Spacer(
                modifier = modifier.height(16.dp)
            )

            // The 12dp padding leaves a 271dp content area (295 − 2 × 12). The 255dp code is
            // centred in it with 8dp to spare on each side, so it starts 20dp from the outer edge,
            // 12dp clear of the 8dp border drawn over the box's outer 8dp.
            Box(
                modifier = modifier
                    .size(295.dp)
                    .border(8.dp, Color(0xFF06C167), RoundedCornerShape(16.dp))
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                // The encoded text is a fixed address with type=2 and the elder's elderUserId as
                // query parameters; only the id changes from one elder to the next.
                QrCodeView(
                    data = "https://qr.example?type=2&elderUserId=${elder.elderUserId}",
                    modifier = Modifier.size(255.dp)
                )
            }

            Spacer(
                modifier = modifier.height(16.dp)
            )
            Text(
                text = "请截屏分享“亲友码”\n请亲友安装“家有一宝亲友版”App\n扫码添加该老人，可与老人视频通话",
                style = TextStyle(
                    color = Color(0xFF000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(500),
                    textAlign = TextAlign.Center
                )
            )
            Spacer(
                modifier = modifier.height(24.dp)
            )
            Row(
                modifier = modifier
                    .width(327.dp)
                    .height(52.dp)
                    .background(
                        Color(0xFF000000),
                        shape = RoundedCornerShape(40.dp)
                    )
                    .clickableNoRipple {
                        model.updateShowShareDialog(false)
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "关闭",
                    style = TextStyle(
                        color = Color(0xFFFFFFFF),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 24.sp,
                    )
                )
            }
        }
    }
}

/**
 * Confirmation sheet for removing the elder, shown while model.showDeleteDialog is set; as in the
 * share sheet, onDismiss is empty, so it hides only through its close button.
 */
@Composable
private fun DeleteBottomSheet(
    modifier: Modifier = Modifier,
    model: ElderDetailViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    BottomDialog(
        model.showDeleteDialog,
        onDismiss = {}
    ) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(Color(0xFFFFFFFF), shape = RoundedCornerShape(32.dp))
                .padding(start = 16.dp, top = 40.dp, end = 16.dp, bottom = 56.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.icon_trash_can),
                contentDescription = "删除",
                modifier = modifier
                    .size(80.dp)
            )
            Spacer(
                modifier = modifier.height(24.dp)
            )
            Text(
                text = "删除老人？",
                style = TextStyle(
                    color = Color(0xFF000000),
                    fontSize = 20.sp,
                    fontWeight = FontWeight(500),
                    textAlign = TextAlign.Center
                )
            )
            Spacer(
                modifier = modifier.height(24.dp)
            )
            Row(
                modifier = modifier
                    .width(327.dp)
                    .height(52.dp)
                    .border(1.dp, Color(0xFF000000), RoundedCornerShape(40.dp))
                    .clickableNoRipple {
                        // Confirm calls deleteElder with the screen's context; this sheet does not
                        // navigate, because ElderDetail leaves the screen once model.deleted turns
                        // true.
                        model.deleteElder(context)
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "确定删除",
                    style = TextStyle(
                        color = Color(0xFF000000),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 24.sp,
                    )
                )
            }
            Spacer(
                modifier = modifier.height(24.dp)
            )
            Row(
                modifier = modifier
                    .width(327.dp)
                    .height(52.dp)
                    .background(
                        Color(0xFF000000),
                        shape = RoundedCornerShape(40.dp)
                    )
                    .clickableNoRipple {
                        // Closing only clears the flag; nothing is deleted.
                        model.updateShowDeleteDialog(false)
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "关闭",
                    style = TextStyle(
                        color = Color(0xFFFFFFFF),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 24.sp,
                    )
                )
            }
        }
    }
}

/**
 * Single-field edit sheet, shown while model.showEditDialog is set; unlike the other two sheets, a
 * dismiss request from BottomDialog clears the flag.
 */
@Composable
private fun EditBottomSheet(
    modifier: Modifier = Modifier,
    model: ElderDetailViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    BottomDialog(
        model.showEditDialog,
        onDismiss = {
            model.updateShowEditDialog(false)
        }
    ) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(Color(0xFFFFFFFF))
                .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The field is bound to model.editorValue and writes each change back through
            // updateEditorValue, so the view model holds the typed text and save needs no extra
            // copy.
            CustomTextField(
                value = model.editorValue,
                onValueChange = { newValue ->
                    model.updateEditorValue(newValue)
                },
                placeholderTextStyle = TextStyle(
                    color = Color(0xFFCCCCCC),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(500)
                ),
                placeholderText = "请输入",
                modifier = modifier
                    .fillMaxWidth()
                    .height(52.dp),
                warpModifier = modifier.padding(start = 24.dp, end = 24.dp),
                textFieldStyle = LocalTextStyle.current.copy(
                    color = Color(0xFF000000),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(500)
                )
            )
            Spacer(
                modifier = modifier.height(16.dp)
            )
            Row(
                modifier = modifier
                    .width(327.dp)
                    .height(52.dp)
                    .background(
                        Color(0xFF000000),
                        shape = RoundedCornerShape(40.dp)
                    )
                    .clickableNoRipple {
                        // Save hands off to modifyRelative with the context; showEditDialog is not
                        // cleared here, so this button alone does not hide the sheet.
                        model.modifyRelative(context)
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "保存",
                    style = TextStyle(
                        color = Color(0xFFFFFFFF),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 24.sp,
                    )
                )
            }
        }
    }
}
