/*
 * Shows the screen for entering a login verification code, with a resend countdown. A local
 * countdownSeconds state starts at 60 and is shown by LoginForCodeContent. A LaunchedEffect keyed
 * on model.isCountdownRunning drives a CountDownTimer that lowers it once per second. Submitting
 * passes the code to model.login. Resending restarts the countdown and calls model.sendMessage,
 * but only while no countdown is running.
 */
package com.velbezo.companion.view

import android.os.CountDownTimer
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.hilt.navigation.compose.hiltViewModel
import com.velbezo.companion.components.LayoutWarp
import com.velbezo.companion.components.TopNavBar
import com.velbezo.companion.navigation.LocalNavController
import com.velbezo.companion.viewModel.LoginViewModel
import kotlinx.coroutines.delay

/** 登录-输入验证码页面
 * @property modifier Modifier
 * @property model LoginViewModel
 */
@Composable
fun LoginForCode(modifier: Modifier = Modifier, model: LoginViewModel = hiltViewModel()) {
    // 用于清除焦点（收起键盘）
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    val navController = LocalNavController.current

    // 倒计时状态
    var countdownSeconds by remember { mutableStateOf(60) }

    // 倒计时逻辑
    LaunchedEffect(model.isCountdownRunning) {
        // The effect restarts every time the flag changes. When the flag is false it does nothing,
        // and the previous run's coroutine is cancelled.
        if (model.isCountdownRunning) {
            val timer =
                object : CountDownTimer(countdownSeconds * 1000L, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Integer division rounds down, so 59400 ms left shows as 59.
                        countdownSeconds = (millisUntilFinished / 1000).toInt()
                    }

                    override fun onFinish() {
                        model.updateCountdownRunning(false)
                    }
                }
            timer.start()
            // 等待倒计时完成或取消
            try {
                // Suspends for the same span as the timer. If the effect is cancelled by a key
                // change or by leaving composition, finally still stops the timer so no ticks
                // write state afterwards.
                delay(countdownSeconds * 1000L)
            } finally {
                timer.cancel()
            }
            // Runs only after the delay ends normally. onFinish also clears the flag, so both
            // paths leave it false.
            model.updateCountdownRunning(false)
        }
    }
    LayoutWarp(model, Color.White) {
        Scaffold(
            topBar = { TopNavBar(modifier = modifier.background(Color.White), title = "输入验证码") },
            modifier = modifier,
            content = { paddingValues ->
                Column(
                    modifier = modifier
                        .padding(paddingValues)
                        // 点击空白区域清除焦点并收起键盘
                        .pointerInput(Unit) {
                            detectTapGestures(onTap = { focusManager.clearFocus() })
                        }
                ) {
                    LoginForCodeContent(
                        model = model,
                        countdownSeconds = countdownSeconds,
                        // 登录提交
                        onSubmit = { code ->
                            model.login(context, navController, code)
                        },
                        // 重新获取验证码
                        onResend = {
                            if (!model.isCountdownRunning) {
                                // Reset before the flag flips so the restarted effect builds a
                                // 60-second timer rather than reusing the leftover value.
                                countdownSeconds = 60
                                model.updateCountdownRunning(true)
                                model.sendMessage(context)
                            }
                        }
                    )
                }
            },
        )
    }
}
