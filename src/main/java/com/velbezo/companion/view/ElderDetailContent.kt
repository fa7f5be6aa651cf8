/*
 * Lays out the elder detail body as one scrolling column: avatar and name, a white card of four
 * rows, then the video-call and delete buttons. Every displayed value is read from elder.value, so
 * the body recomposes when the State changes. Each click handler is an action object built from
 * the model, the elder State or the dialog state, and the behaviour lives in those types.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.velbezo.companion.components.dialog.ImagePreViewDialogState
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.viewModel.ElderDetailViewModel
import com.velbezo.network.model.Elder

/**
 * The body of the elder detail screen: the elder, my relation to the elder, and the share, call
 * and delete buttons. elder is a State, so each action reads the elder current at click time.
 */
@Composable
fun ElderDetailContent(
    modifier: Modifier,
    focusManager: FocusManager,
    model: ElderDetailViewModel,
    elder: State<Elder>,
    imageViewDialogState: ImagePreViewDialogState
) {
    val context = LocalContext.current
    // pointerInput comes before padding, so ClearFocusGesture covers the whole area including the
    // 16 dp inset; padding before verticalScroll keeps that inset fixed while the content scrolls
    // inside it. Keyed on Unit, the gesture is not restarted if focusManager changes.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFFF5F5F5))
            .pointerInput(Unit, ClearFocusGesture(focusManager))
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // ContentScale.Crop fills the 80 dp square and trims the overflow, and clip then rounds
        // the corners.
        AsyncImage(
            model = elder.value.elderAvatarUrl,
            contentDescription = "老人头像",
            modifier = Modifier
                .size(80.dp)
                .clip(RoundedCornerShape(16.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = elder.value.elderName,
            style = TextStyle(color = Color(0xFF000000), fontSize = 20.sp, fontWeight = FontWeight(500))
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The four rows share one white background with 16 dp rounded corners; background draws
        // the shape without clipping, so row content is not clipped to those corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(16.dp))
        ) {
            DetailCardItem(
                model = model,
                label = "我怎么称呼老人",
                value = elder.value.elderNickName,
                onClick = EditElderNickNameAction(model, elder)
            )
            DetailCardItem(
                model = model,
                label = "老人怎么称呼我",
                value = elder.value.relNickName,
                onClick = EditRelNickNameAction(model, elder)
            )
            // isAvatar is set only on this row, whose value is the avatar URL rather than text;
            // its action receives the dialog state and the elder State.
            DetailCardItem(
                model = model,
                isAvatar = true,
                label = "我给老人看的头像",
                value = elder.value.relAvatarUrl,
                onClick = PreviewRelAvatarAction(imageViewDialogState, elder)
            )
            // The share row shows a fixed label as its value, and its action takes only the model,
            // not the elder.
            DetailCardItem(
                model = model,
                label = "亲友码",
                value = "分享",
                onClick = ShowShareDialogAction(model)
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        // Unlike the row actions, ElderCallAction receives elder.value as read in this
        // composition, plus the context; a change to the State recomposes and rebuilds it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .background(Color(0xFF000000), RoundedCornerShape(40.dp))
                .clickableNoRipple(onClick = ElderCallAction(elder.value, context)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "视频通话",
                style = TextStyle(color = Color(0xFFFFFFFF), fontSize = 16.sp, fontWeight = FontWeight(500))
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Outlined with a 1 dp black border and no fill, unlike the filled call button; its action
        // takes only the model.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .border(1.dp, Color(0xFF000000), RoundedCornerShape(40.dp))
                .clickableNoRipple(onClick = ShowDeleteDialogAction(model)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "删除老人",
                style = TextStyle(color = Color(0xFF000000), fontSize = 16.sp, fontWeight = FontWeight(500))
            )
        }
    }
}
