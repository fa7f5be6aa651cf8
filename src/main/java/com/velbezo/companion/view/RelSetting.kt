/*
 * Builds a settings screen for one relative: a top bar with a trash icon, a card showing the
 * relative's nickname and an admin switch, and a bottom sheet that asks to confirm a delete.
 * RelSetting gets a RelSettingViewModel and passes it to the top bar and the content.
 * DeleteBottomSheet calls hiltViewModel() on its own, under the same owner, so both read the same
 * show-delete flag. Data flows one way: model.params supplies the nickname text and the switch
 * position. A tap on the switch asks the model to change the admin role, and params is written
 * only in the callback passed with that request.
 */
package com.velbezo.companion.view

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velbezo.companion.R
import com.velbezo.companion.components.LayoutWarp
import com.velbezo.companion.components.TopNavBar
import com.velbezo.companion.components.dialog.BottomDialog
import com.velbezo.companion.components.form.Switch
import com.velbezo.companion.components.form.SwitchState
import com.velbezo.companion.components.form.rememberSwitchState
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.viewModel.RelSettingViewModel

@Composable
fun RelSetting(
    modifier: Modifier = Modifier,
    model: RelSettingViewModel = hiltViewModel(),
) {
    // The context is passed down to setRelManager. It is not used directly in this function.
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    // rememberSwitchState keeps one SwitchState across recompositions. The line below overwrites
    // it from params each time.
    val switchState = rememberSwitchState()

    // This runs on every recomposition, so the switch is always reset to params.isAdmin. A toggle
    // is written back to params once the server accepts it (RelSettingContent).
    switchState.checked = model.params.value.isAdmin

    // The status bar colour is set to white to match the top bar background.
    LayoutWarp(model, statusBarColor = Color.White) {
        Scaffold(
            modifier = modifier,
            topBar = { RelSettingTopBar(model, modifier) },
            content = { innerPadding ->
                RelSettingContent(modifier, focusManager, switchState, model, context, innerPadding)
            }
        )
    }

    // The sheet sits outside LayoutWarp and the Scaffold, so it can cover the whole screen. It
    // decides for itself whether to show, based on the model flag.
    DeleteBottomSheet()
}

// 亲友设置顶栏：右侧的删除图标打开删除确认
@Composable
internal fun RelSettingTopBar(model: RelSettingViewModel, modifier: Modifier) {
    TopNavBar(
        modifier = modifier.background(Color.White),
        title = "亲友设置"
    ) {
        // Aligned to CenterEnd with full height, so the tap area covers the right end of the bar.
        // The 16dp horizontal padding widens it beyond the 24dp icon.
        Box(
            modifier = modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .padding(horizontal = 16.dp)
                .clickableNoRipple { model.updateShowDeleteDialog(true) },
            contentAlignment = Alignment.Center,
        ) {
            Image(
                modifier = modifier.size(24.dp),
                painter = painterResource(id = R.drawable.icon_trash_can),
                contentDescription = "删除亲友",
            )
        }
    }
}

// 亲友设置内容：亲友昵称与管理员开关
@Composable
internal fun RelSettingContent(
    modifier: Modifier,
    focusManager: FocusManager,
    switchState: SwitchState,
    model: RelSettingViewModel,
    context: Context,
    innerPadding: PaddingValues,
) {
    // Both rows share one 14sp black style, so label and value look the same.
    val textStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight(400),
        color = Color(0xff000000),
    )
    Column(
        modifier = modifier
            .padding(innerPadding)
            .padding(16.dp)
            .background(Color(0xffffffff), RoundedCornerShape(12.dp))
    ) {
        //亲友昵称
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "亲友昵称", style = textStyle)
            // Weight 1 fills the leftover width, pushing the nickname to the right edge of the
            // row.
            Spacer(modifier.weight(1f))
            Text(text = model.params.value.relNickName, style = textStyle)
        }
        //设为管理员
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "设为管理员", style = textStyle)
            Spacer(modifier.weight(1f))
            // The switch follows params, which changes only after the server accepts the change.
            Switch(
                state = switchState,
                onClick = {
                    val isAdmin = !switchState.checked
                    model.setRelManager(context, isAdmin) {
                        // The callback copies params with only isAdmin changed. Assigning the new
                        // value to the state triggers a recomposition, and RelSetting then copies
                        // isAdmin into switchState.checked. In the example, the switch turns on
                        // only at this point.
                        model.params.value = model.params.value.copy(isAdmin = isAdmin)
                    }
                }
            )
        }
    }
}

@Composable
private fun DeleteBottomSheet(
    modifier: Modifier = Modifier,
    model: RelSettingViewModel = hiltViewModel(),
) {
    // The context is passed to the confirm handler. The cancel handler gets only the model.
    val context = LocalContext.current
    // The dismiss callback does nothing, so visibility follows model.getShowDeleteDialog() alone.
    BottomDialog(model.getShowDeleteDialog(), { }) {
        Column(
            modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(Color(0xffffffff), RoundedCornerShape(32.dp))
                .padding(start = 16.dp, top = 40.dp, end = 16.dp, bottom = 56.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Reuses the trash icon from the top bar at 80dp as the sheet's header image.
            Image(
                modifier = modifier.size(80.dp),
                painter = painterResource(id = R.drawable.icon_trash_can),
                contentDescription = "删除",
            )
            Spacer(modifier.height(24.dp))
            Text(
                text = "删除亲友？",
                style = TextStyle(
                    fontSize = 20.sp,
                    fontWeight = FontWeight(500),
                    color = Color(0xff000000),
                    textAlign = TextAlign.Center,
                ),
            )
            Spacer(modifier.height(24.dp))
            // Confirm button: an outlined 327 by 52dp pill. Its tap goes to
            // RelSettingDeleteConfirmClick with the model and context.
            Row(
                modifier = modifier
                    .width(327.dp)
                    .height(52.dp)
                    .border(1.dp, Color(0xff000000), RoundedCornerShape(40.dp))
                    .clickableNoRipple(onClick = { RelSettingDeleteConfirmClick(model, context) }),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "确定删除",
                    style = TextStyle(
                        fontSize = 16.sp,
                        lineHeight = 24.sp,
                        fontWeight = FontWeight(500),
                        color = Color(0xff000000),
                    ),
                )
            }
            Spacer(modifier.height(24.dp))
            // Cancel button: a filled black pill with white text. It is the only close control
            // inside the sheet, since the dismiss callback passed to BottomDialog is empty.
            Row(
                modifier = modifier
                    .width(327.dp)
                    .height(52.dp)
                    .background(color = Color(0xff000000), RoundedCornerShape(40.dp))
                    .clickableNoRipple(onClick = { RelSettingDeleteCancelClick(model) }),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "关闭",
                    style = TextStyle(
                        fontSize = 16.sp,
                        lineHeight = 24.sp,
                        fontWeight = FontWeight(500),
                        color = Color(0xffFFFFFF),
                    ),
                )
            }
        }
    }
}
