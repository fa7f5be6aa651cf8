/*
 * Shows a confirmation bottom sheet after an elder has been bound to a device: an icon, a title, a
 * subtitle and one pill-shaped button. Visibility follows the caller's show flag. The only call to
 * onDismiss in this code is the button's click handler, because BottomDialog is given an empty
 * lambda as its second argument. After calling onDismiss, the button navigates to the MyElders
 * screen. Navigation uses the controller from LocalNavController, so an ancestor must provide it.
 */
package com.velbezo.companion.view.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velbezo.companion.R
import com.velbezo.companion.components.dialog.BottomDialog
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.navigation.Screen
import com.velbezo.companion.navigation.LocalNavController

/**
 * The caller's modifier is applied to the Column and again to each Image, Spacer and Row inside
 * it, so anything passed in affects every one of those children.
 */
@Composable
fun ElderSuccessSheet(
    modifier: Modifier = Modifier,
    show: Boolean,
    onDismiss: () -> Unit
) {
    val controller = LocalNavController.current
    BottomDialog(
        show,
        {}
    ) {
        // Fixed paddings (40dp top, 56dp bottom) and a 32dp corner radius give the white card its
        // shape; its height wraps the content.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(Color(0xFFFFFFFF), shape = RoundedCornerShape(32.dp))
                .padding(start = 16.dp, end = 16.dp, top = 40.dp, bottom = 56.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                modifier = modifier.size(80.dp),
                painter = painterResource(R.drawable.icon_flower),
                contentDescription = "删除"
            )
            Spacer(modifier = modifier.height(16.dp))
            Text(
                text = "老人和设备绑定成功",
                style = TextStyle(
                    fontSize = 24.sp,
                    fontWeight = FontWeight(700),
                    color = Color(0xFF000000)
                )
            )
            Spacer(modifier = modifier.height(8.dp))
            Text(
                text = "即将为老人自动登录 ",
                style = TextStyle(
                    fontSize = 16.sp,
                    fontWeight = FontWeight(500),
                    color = Color(0xFF000000),
                    textAlign = TextAlign.Center,
                )
            )
            Spacer(modifier = modifier.height(24.dp))
            // The button has a fixed width of 327dp rather than filling the card, so on narrow
            // screens it can be wider than the padded Column.
            Row(
                modifier = modifier
                    .width(327.dp)
                    .height(52.dp)
                    .background(
                        color = Color(0xFF000000),
                        shape = RoundedCornerShape(40.dp)
                    )
                    .clickableNoRipple {
                        // onDismiss runs first so the caller can clear its show state before the
                        // destination changes.
                        onDismiss.invoke()
                        // popUpTo without inclusive pops the back stack down to an existing
                        // MyElders entry. For example, MyElders → Bind → Sheet becomes just
                        // MyElders. launchSingleTop then reuses that entry instead of stacking a
                        // second copy.
                        controller.navigate(Screen.MyElders.route) {
                            popUpTo(Screen.MyElders.route)
                            launchSingleTop = true
                        }
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "好的",
                    style = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight(500),
                        color = Color(0xFFFFFFFF),
                        lineHeight = 24.sp
                    ))
            }
        }
    }
}
