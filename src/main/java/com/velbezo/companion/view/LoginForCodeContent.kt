/*
 * Draws the body of the code-entry screen from a LoginViewModel and a separately passed countdown
 * value. The phone line and the resend line read the model. Entering a code and resending go out
 * through the callbacks: onSubmit through VerificationCodeTextField's onVerify, and onResend
 * through the clickable resend line.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velbezo.companion.components.form.VerificationCodeTextField
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.viewModel.LoginViewModel

/**
 * 验证码页内容：发送到的手机号、六位验证码输入框（输满即提交）和重新获取一行。
 */
@Composable
fun LoginForCodeContent(
    model: LoginViewModel,
    countdownSeconds: Int,
    onSubmit: (String) -> Unit,
    onResend: () -> Unit
) {
    Column(modifier = Modifier.padding(start = 24.dp, top = 40.dp, end = 24.dp)) {
        // The number comes from the model, not a parameter, so it shows whatever phone the shared
        // login model holds; the +86 prefix is fixed text.
        Text(
            text = "验证码已发送至 +86 ${model.phone}",
            style = TextStyle(color = Color(0xFF999999), fontSize = 14.sp)
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The field reports the entered code through onVerify, which is onSubmit passed on
        // unchanged.
        VerificationCodeTextField(onVerify = onSubmit)
        Spacer(modifier = Modifier.height(24.dp))
        // While the countdown runs the line only shows the seconds left; afterwards it resends.
        Text(
            modifier = Modifier.clickableNoRipple(onClick = onResend),
            text = if (model.isCountdownRunning) "${countdownSeconds}秒后重新获取" else "重新获取验证码",
            style = TextStyle(
                color = Color(if (model.isCountdownRunning) 0xFF999999 else 0xFF000000),
                fontSize = 14.sp,
                fontWeight = FontWeight(500),
            )
        )
    }
}
