/*
 * Drives the add-elder wizard under Robolectric against the shared test server. Before each test
 * the code clears GlobalShare, signs in, opens the manager-elders route for a fresh device id and
 * taps 新增老人. The first test fills all five steps, submits, and checks the elder and relation
 * stored on the server and the home row built from GlobalShare. The second checks the empty-step
 * toasts and that Back moves back one step at a time. The third binds the device through a
 * separate call before submitting and expects a refusal with no new elder.
 */
package com.velbezo.companion

import android.graphics.Color
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velbezo.companion.viewModel.GlobalShare
import com.velbezo.network.model.CreateElderByManagerRequest
import com.velbezo.network.model.LoginData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A scanned, unbound device: from the bind screen's 新增老人, the five steps of AddElder. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp-xxhdpi")
class AddElderTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so every use reads TestServer.server. Reads of its maps lock on it.
     */
    private val server get() = TestServer.server
    private lateinit var me: LoginData
    private lateinit var nav: NavHostController
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * nanoTime gives each test a device id that is not already bound on the shared server.
     */
    private val device = "dev-" + System.nanoTime()

    @Before fun openWizard() {
        // GlobalShare lives across tests, so it is cleared before the home list is checked against
        // a single elder.
        GlobalShare.clearElders()
        me = signIn()
        scenario = launchMain()
        nav = compose.withNav(scenario)
        // Waiting for 扫一扫 ensures the home screen and its NavHost are up before navigating.
        waitForText("扫一扫")
        // The route is built by hand in the same shape NavigateToManagerElders uses, followed by
        // the device id.
        compose.runOnUiThread { nav.navigate("my_manager_elders/$device") }
        waitForText("新增老人")
        compose.onNodeWithText("新增老人").performClick()
        waitForText("下一步")
    }

    @After fun close() = scenario.close()

    /**
     * waitUntil throws after 10 seconds if the text never appears.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun next() = compose.onNodeWithText("下一步").performClick()

    private fun type(text: String) {
        // onNode expects exactly one editable field on the current step and fails if there are
        // none or several.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        next()
    }

    private fun pick(color: Int) {
        compose.onNodeWithContentDescription("添加图片").performClick()
        answerPicker(scenario, color)
        waitForText("完成")
        compose.onNodeWithText("完成").performClick()
        // Waits for the picker's 完成 to disappear, so the next click lands on the wizard and not on
        // the picker.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("完成").fetchSemanticsNodes().isEmpty() }
    }

    /** The five steps, up to 提交. */
    private fun fillSteps() {
        type("王芳")
        waitForText("老人头像")
        pick(Color.RED)
        // Picking an image does not advance the step, so this extra click moves on to the nickname
        // steps.
        next()
        type("妈妈")
        type("儿子")
        waitForText("我给老人看的头像")
        pick(Color.BLUE)
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun fiveStepsCreateTheElderAndGoHome() {
        fillSteps()
        compose.onNodeWithText("提交").performClick()
        waitForText("老人和设备绑定成功")
        // single fails unless exactly one stored elder is bound to this device id.
        val elder = synchronized(server) { server.elders.values.single { server.devices[device] == it.elderUserId } }
        val rel = synchronized(server) { server.relations.single { it.elderUserId == elder.elderUserId } }
        // The five values are compared as one list, so a failure shows all of them together.
        assertEquals(listOf("王芳", me.userId, "妈妈", "儿子", true), listOf(elder.name, rel.userId, rel.elderNickName, rel.relNickName, rel.isAdmin))
        // The stored avatar URL starts with the server's base URL rather than being the data URL
        // that was sent.
        assertTrue(elder.avatarUrl.startsWith(server.baseUrl))
        compose.onNodeWithText("好的").performClick()
        waitForText("妈妈（王芳）")
        // The home list must hold exactly this elder, with the same avatar URL the server stored.
        assertEquals(elder.avatarUrl, GlobalShare.elders.value.single().elderAvatarUrl)
    }

    @Test fun emptyStepsToastAndBackGoesOneStep() {
        next()
        compose.waitUntil(10_000) { lastToast() == "老人姓名不能为空" }
        type("王芳")
        waitForText("老人头像")
        next()
        compose.waitUntil(10_000) { lastToast() == "老人头像不能为空" }
        // Back is sent through the activity's dispatcher, the same path the system back key takes.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("老人头像").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("王芳").assertExists()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("新增老人")
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aDeviceBoundMeanwhileIsRefused() {
        fillSteps()
        // Another elder claims the same device between filling the steps and submitting.
        api { createElderByManager(CreateElderByManagerRequest("李明", AVATAR, "爸爸", "女儿", AVATAR, device)) }
        val before = synchronized(server) { server.elders.size }
        compose.onNodeWithText("提交").performClick()
        compose.waitUntil(10_000) { lastToast() == "该设备已绑定" }
        // The elder count is unchanged, so the refused submit created nothing.
        assertEquals(before, synchronized(server) { server.elders.size })
        compose.onNodeWithText("老人和设备绑定成功").assertDoesNotExist()
    }
}
