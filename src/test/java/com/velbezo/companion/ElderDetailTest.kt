package com.velbezo.companion

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.netease.yunxin.nertc.ui.CallKitUI
import com.velbezo.companion.viewModel.GlobalShare
import com.velbezo.network.model.CreateElderByManagerRequest
import com.velbezo.network.model.LoginData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** I (儿子) manage 王芳, whom I call 妈妈; the detail is opened from the home list. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp-xxhdpi")
class ElderDetailTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each use reads whatever TestServer.server holds at that moment.
     */
    private val server get() = TestServer.server
    private lateinit var me: LoginData
    private lateinit var elderId: String
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun setUp() {
        GlobalShare.clearElders()
        // A static record of the last call; cleared so callReachesTheElder sees only its own call.
        CallKitUI.lastCalledAccId = null
        me = signIn()
        api { createElderByManager(CreateElderByManagerRequest("王芳", AVATAR, "妈妈", "儿子", AVATAR, "dev-" + System.nanoTime())) }
        elderId = api { getMyElders() }.data!!.single().elderUserId
        scenario = launchMain()
        waitForText("妈妈（王芳）")
        compose.onNodeWithText("妈妈（王芳）").performClick()
        // A label of the detail screen; once it shows, the navigation from the list has finished.
        waitForText("老人怎么称呼我")
    }

    @After fun close() = scenario.close()

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * My relation to this elder as the server holds it, read under the server object's monitor;
     * null once the relation is deleted.
     */
    private fun relation() = synchronized(server) {
        server.relations.firstOrNull { it.elderUserId == elderId && it.userId == me.userId }
    }

    /**
     * Native graphics make the dialog's drawing produce real pixels, which the QR decode below
     * needs.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun showsTheElderAndItsShareCode() {
        compose.onNodeWithText("王芳").assertExists()
        compose.onNodeWithText("儿子").assertExists()
        compose.onNodeWithText("分享").performClick()
        waitForText("关闭")
        // The share sheet's window, drawn the way the screen shows it.
        val view = ShadowDialog.getLatestDialog().window!!.decorView
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Views must draw on the UI thread; the pixels are then passed to the zxing reader as
        // luminance input.
        compose.runOnUiThread { view.draw(Canvas(image)) }
        val pixels = IntArray(image.width * image.height)
        image.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
        val code = QRCodeReader().decode(
            BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))),
            mapOf(DecodeHintType.TRY_HARDER to true)
        )
        // The decoded text must be the share link for this elder, carrying its id as elderUserId.
        assertEquals("https://qr.example?type=2&elderUserId=$elderId", code.text)
        compose.onNodeWithText("关闭").performClick()
        compose.onNodeWithText("关闭").assertDoesNotExist()
    }

    @Test fun editsHowICallTheElder() {
        compose.onNodeWithText("妈妈").performClick()
        // The edit dialog has a single editable field, so matching on the set-text action finds
        // it.
        compose.onNode(hasSetTextAction()).performTextReplacement("外婆")
        compose.onNodeWithText("保存").performClick()
        // The save button vanishes when the dialog closes, and only then are the server's
        // relations checked.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("保存").fetchSemanticsNodes().isEmpty() }
        assertEquals("外婆", relation()!!.elderNickName)
        compose.onNodeWithText("外婆").assertExists()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The home list shows the new nickname with the elder's name in brackets.
        waitForText("外婆（王芳）")
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun changesMyAvatar() {
        // The server stores avatar bytes under the last path segment of the relation's avatar URL.
        val avatarId = relation()!!.relAvatarUrl.substringAfterLast('/')
        // Twice: each change reloads the same server URL through one new query.
        for (color in listOf(android.graphics.Color.GREEN, android.graphics.Color.BLUE)) {
            val before = server.avatars.getValue(avatarId).bytes
            ShadowToast.reset()
            // The third row with the 进入 arrow is the one this test uses to open my avatar editor.
            compose.onAllNodesWithContentDescription("进入")[2].performClick()
            compose.onNodeWithText("从手机相册选择").performClick()
            // Each pass answers the picker with a different colour, so the uploaded bytes must
            // differ from the last ones.
            answerPicker(scenario, color)
            compose.onNodeWithText("完成").performClick()
            compose.waitUntil(10_000) { lastToast() == "修改成功" }
            assertFalse(server.avatars.getValue(avatarId).bytes.contentEquals(before))
        }
        val url = GlobalShare.getElderById(elderId)!!.relAvatarUrl
        assertEquals(relation()!!.relAvatarUrl, url.substringBefore("?v="))
        // After two changes the cached URL still carries exactly one ?v= query, so the second
        // change replaced the first suffix rather than adding another.
        assertEquals(1, url.split("?v=").size - 1)
    }

    @Test fun deleteRemovesTheElderFromMyList() {
        // The delete button sits below the visible area, so it is scrolled into view first.
        compose.onNodeWithText("删除老人").performScrollTo().performClick()
        compose.onNodeWithText("确定删除").performClick()
        waitForText("还没有老人，扫描设备二维码添加")
        assertNull(relation())
        assertTrue(GlobalShare.elders.value.isEmpty())
        // The server itself now returns an empty list, not only the local cache.
        assertTrue(api { getMyElders() }.data!!.isEmpty())
    }

    @Test fun callReachesTheElder() {
        compose.onNodeWithText("视频通话").performScrollTo().performClick()
        assertEquals(elderId, CallKitUI.lastCalledAccId)
    }
}
