/*
 * Builds the phone-number login screen: a scrollable column with a logo, title, hint, phone field,
 * send-code button and agreement row, wrapped in LayoutWarp with the view model and a white status
 * bar. The phone text and the agreement flag are read from LoginViewModel. The field writes
 * through updatePhone, the button calls sendMessage and the checkbox calls updateAgree. Each
 * composable that needs the model gets it from hiltViewModel(), which returns the same instance
 * under the same ViewModelStoreOwner, so the button and agreement row see the state the field
 * writes. Every tap handler here also clears focus, so the soft keyboard closes.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velbezo.companion.R
import com.velbezo.companion.components.LayoutWarp
import com.velbezo.companion.components.form.CustomTextField
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.navigation.LocalNavController
import com.velbezo.companion.utils.openBrowser
import com.velbezo.companion.viewModel.LoginViewModel

/**
 * Screen entry point. The caller's modifier is applied to the Scaffold and also used as the start
 * of the children's modifier chains.
 */
@Composable
fun LoginForPhone(modifier: Modifier = Modifier, model: LoginViewModel = hiltViewModel()) {
    // Read once here and captured by the background tap handler below.
    val manager = LocalFocusManager.current

    LayoutWarp(viewModel = model, statusBarColor = Color.White) {
        Scaffold(modifier = modifier) { paddings ->
            Column(
                modifier = modifier
                    .background(color = Color(0xFFFFFFFF))
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // pointerInput comes before the padding modifiers, so it covers the whole
                        // column area, padding included. A tap on empty space clears focus and so
                        // dismisses the keyboard.
                        detectTapGestures(onTap = {
                            manager.clearFocus()
                        })
                    }
                    .padding(paddings)
                    .padding(start = 24.dp, top = 40.dp, end = 24.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    modifier = modifier.size(60.dp),
                    painter = painterResource(id = R.drawable.logo),
                    contentDescription = "家有一宝"
                )

                Spacer(modifier = modifier.height(24.dp))
                Text(
                    text = "亲友登录",
                    style = TextStyle(
                        color = Color(0xFF000000),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(700),
                        lineHeight = 24.sp,
                    )
                )

                Text(
                    text = "未注册的手机号会自动注册",
                    style = TextStyle(
                        color = Color(0xFF000000),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(400),
                        lineHeight = 21.sp,
                    )
                )

                Spacer(modifier = modifier.height(24.dp))
                CustomTextField(
                    modifier = modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .border(
                            width = 1.dp,
                            color = Color(0xFFE0E0E0),
                            shape = RoundedCornerShape(size = 40.dp)
                        ),
                    value = model.phone,
                    placeholderText = "请输入手机号",
                    onValueChange = {
                        if (it.length <= 11) {
                            // Edits that would make the text longer than 11 characters are
                            // dropped. For example, with 11 digits entered, typing a 12th gives a
                            // 12-character string, the check fails, updatePhone is not called and
                            // the field keeps its old value. Length is the only check here, so
                            // non-digit characters still reach updatePhone.
                            model.updatePhone(it)
                        }
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    prefix = { PhonePrefix() },
                    placeholderTextStyle = TextStyle(
                        color = Color(0xFFCCCCCC),
                        fontSize = 18.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 25.20.sp,
                    ),
                    textFieldStyle = LocalTextStyle.current.copy(
                        color = Color(0xFF000000),
                        fontSize = 18.sp,
                        fontWeight = FontWeight(500),
                    )
                )

                Spacer(modifier = modifier.height(24.dp))
                // SendButton and Agreement take no model argument and resolve their own through
                // hiltViewModel().
                SendButton()

                Spacer(modifier = modifier.height(24.dp))
                Agreement()
            }
        }
    }
}

/**
 * Fixed "+86" prefix drawn inside the phone field. fillMaxHeight with CenterVertically centres it
 * within the field's 52dp height, with 24dp of space before the code and 16dp after it.
 */
@Composable
private fun PhonePrefix(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxHeight(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = modifier.width(24.dp))
        Text(
            text = "+86",
            style = TextStyle(
                color = Color(0xFF000000),
                fontSize = 18.sp,
                fontWeight = FontWeight(500),
            )
        )

        Spacer(modifier = modifier.width(16.dp))
    }
}

/**
 * Pill-shaped black button that asks the view model to send a verification code. The whole 52dp
 * row is the tap target, not just the label.
 */
@Composable
private fun SendButton(
    modifier: Modifier = Modifier,
    model: LoginViewModel = hiltViewModel()
) {
    val manager = LocalFocusManager.current
    val context = LocalContext.current
    val navController = LocalNavController.current
    // Collected as Compose state, so a change in loading recomposes this button and the click
    // lambda sees the latest value.
    val apiState by model.apiState.collectAsState()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(color = Color(0xFF000000), shape = RoundedCornerShape(size = 40.dp))
            .padding(start = 24.dp, top = 14.dp, end = 24.dp, bottom = 14.dp)
            .clickableNoRipple {
                manager.clearFocus()
                // While a request is loading, a tap only clears focus. For example, two quick taps
                // during one request produce a single sendMessage call.
                if (!apiState.loading) {
                    // The Context and nav controller come from composition locals at this call
                    // site and are handed to the model, which decides what happens next.
                    model.sendMessage(context, navController)
                }
            },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "获取验证码",
            style = TextStyle(
                color = Color(0xFFFFFFFF),
                fontSize = 16.sp,
                fontWeight = FontWeight(500),
            )
        )
    }

}

/**
 * Agreement row: a checkbox icon, the consent text and two links to the agreement documents, all
 * laid out in a single 17dp-high row.
 */
@Composable
private fun Agreement(
    modifier: Modifier = Modifier,
    model: LoginViewModel = hiltViewModel()
) {
    val manager = LocalFocusManager.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(17.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // model.agree picks the checked or unchecked drawable. Because the icon is read from the
        // model, it updates whenever agree changes.
        Image(
            painter = painterResource(id = if (model.agree) R.drawable.icon_checked else R.drawable.icon_un_checked),
            contentDescription = "选中",
            modifier = modifier
                .size(16.dp)
                .clickableNoRipple {
                    // updateAgree takes no argument, so the model decides the new value. Focus is
                    // cleared after the update.
                    model.updateAgree()
                    manager.clearFocus()
                }
        )

        Spacer(modifier = modifier.width(8.dp))
        Text(
            text = "我已阅读并同意XXX的",
            style = TextStyle(
                color = Color(0xFF999999),
                fontSize = 12.sp,
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center,
            )
        )

        LinkUrlText(
            text = "《用户协议》",
            url = "https://docs.sample.example/terms/"
        )

        Text(
            text = "和",
            style = TextStyle(
                color = Color(0xFF000000),
                fontSize = 12.sp,
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center,
            )
        )


        LinkUrlText(
            text = "《隐私政策》",
            url = "https://docs.sample.example/privacy/"
        )
    }


}

/**
 * Clickable text that opens a URL. The default style matches the surrounding 12sp agreement text,
 * and callers may pass a different style.
 */
@Composable
private fun LinkUrlText(
    modifier: Modifier = Modifier,
    text: String,
    url: String,
    style: TextStyle = TextStyle(
        color = Color(0xFF000000),
        fontSize = 12.sp,
        fontWeight = FontWeight(500),
        textAlign = TextAlign.Center,
    )
) {
    val context = LocalContext.current
    val manager = LocalFocusManager.current
    Text(
        modifier = modifier.clickableNoRipple {
            manager.clearFocus()
            // Focus is cleared first, then openBrowser receives the composition's Context together
            // with the URL.
            openBrowser(context, url)
        },
        text = text,
        style = style
    )
}
