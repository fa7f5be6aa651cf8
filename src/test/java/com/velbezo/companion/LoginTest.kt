/*
 * Runs MainActivity's phone-number and SMS-code login against the test server. ServerRule comes
 * first (order 0), so the server is up before createAndroidComposeRule launches the activity. The
 * code the server records in smsCodes for a number is what the tests type in. A successful login
 * is then read back from EasyDataStore and the IM client.
 */
package com.velbezo.companion

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.netease.nimlib.sdk.NIMClient
import com.velbezo.network.utils.EasyDataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule(order = 0)
    val server = ServerRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun requestCode(phone: String) {
        compose.onNodeWithText("亲友登录").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput(phone)
        compose.onNodeWithText("获取验证码").performClick()
        compose.waitForIdle()
    }

    private fun waitForText(text: String) =
        compose.waitUntil(15000) { compose.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun requestCodeOpensTheCodeScreenWithTheCountdown() {
        val phone = newPhone()
        requestCode(phone)
        waitForText("秒后重新获取")
        compose.onNodeWithText("输入验证码").assertExists()
        compose.onNodeWithText(phone, substring = true).assertExists()
        assertNotNull(TestServer.server.smsCodes[phone])
    }

    @Test
    fun wrongNumberOrUntickedAgreementStaysWithAToast() {
        // Ten digits, one short of a phone number, so the app answers with the toast below.
        requestCode("1390000123")
        assertEquals("请输入正确的手机号", lastToast())
        compose.onNodeWithText("亲友登录").assertExists()

        // This click leaves the agreement unticked, as the toast below shows.
        compose.onNodeWithContentDescription("选中").performClick()
        // Appending 4 completes the valid number 13900001234, so only the agreement blocks the
        // request.
        compose.onNode(hasSetTextAction()).performTextInput("4")
        compose.onNodeWithText("获取验证码").performClick()
        compose.waitForIdle()
        assertEquals("请先同意《用户协议》和《隐私政策》", lastToast())
        assertNull(TestServer.server.smsCodes["13900001234"])
    }

    @Test
    fun theCodeLogsInAndStoresTheSession() {
        val phone = newPhone()
        requestCode(phone)
        waitForText("秒后重新获取")
        val code = TestServer.server.smsCodes[phone]!!
        // Typing the full code alone starts the login; no button is pressed.
        compose.onNode(hasSetTextAction()).performTextInput(code)
        // Idles the main looper on each poll, so posted work from the login call runs while
        // waiting.
        compose.waitUntil(15000) { ShadowLooper.idleMainLooper(); EasyDataStore.getData("user-key", "").isNotEmpty() }
        val userId = EasyDataStore.getData("user-id", "")
        assertEquals(phone, EasyDataStore.getData("user-phone", ""))
        assertEquals(true, EasyDataStore.getData("nim-token", "").isNotEmpty())
        assertEquals(userId, NIMClient.loggedInAccount)
        // The home list (my_elders) is what opens.
        waitForText("退出登录")
    }

    @Test
    fun aWrongCodeShowsTheServersMessage() {
        val phone = newPhone()
        requestCode(phone)
        waitForText("秒后重新获取")
        // Each digit moves up by one and 9 wraps to 0, e.g. 1239 becomes 2340, so no digit matches
        // the real code.
        val wrong = TestServer.server.smsCodes[phone]!!.map { if (it == '9') '0' else it + 1 }.joinToString("")
        compose.onNode(hasSetTextAction()).performTextInput(wrong)
        compose.waitUntil(15000) { lastToast() != null }
        assertEquals("验证码错误", lastToast())
        // A refused code stores no session token.
        assertEquals("", EasyDataStore.getData("user-key", ""))
    }
}
