/*
 * Tests joining an elder as a plain relative through the add_rel_by_share route, which is opened
 * by hand just as a scan would open it. setUp has a first signed-in user create 王芳 as manager and
 * then signs in again; the tests act as that second sign-in. Each test fills or skips the three
 * steps (my name for her, her name for me, my avatar) and then checks the server's relations, the
 * toasts and whether the success dialog appears. The launch is kept out of setUp, so a test can
 * change server state before the screen opens.
 */
package com.velbezo.companion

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
import com.velbezo.network.model.AddRelativeRequest
import com.velbezo.network.model.CreateElderByManagerRequest
import com.velbezo.network.model.LoginData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** 王芳 is managed by another relative; I open her share code's route, as the scanner does. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp-xxhdpi")
class AddRelByShareTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server get() = TestServer.server
    private lateinit var me: LoginData
    private lateinit var elderId: String
    private lateinit var nav: NavHostController
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * The first sign-in creates the elder; me comes from the second one, and later checks find
     * relations by that userId.
     */
    @Before fun setUp() {
        GlobalShare.clearElders()
        signIn()
        api { createElderByManager(CreateElderByManagerRequest("王芳", AVATAR, "妈妈", "儿子", AVATAR, "dev-" + System.nanoTime())) }
        // single fails unless the first user has exactly one elder.
        elderId = api { getMyElders() }.data!!.single().elderUserId
        me = signIn()
    }

    /**
     * Called by each test instead of in setUp, so existingRelationIsRefused can add a relation
     * before the screen loads.
     */
    private fun open() {
        scenario = launchMain()
        nav = compose.withNav(scenario)
        waitForText("扫一扫")
        // The elder id is put into the route, as the scanner would put it.
        compose.runOnUiThread { nav.navigate("add_rel_by_share/$elderId") }
        waitForText("我怎么称呼老人")
    }

    @After fun close() = scenario.close()

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Fills the three steps and submits. */
    private fun fillAndSubmit() {
        // Unlike AddElderTest, this never waits for the picker's 完成 to close before tapping 提交.
        compose.onNode(hasSetTextAction()).performTextInput("奶奶")
        compose.onNodeWithText("下一步").performClick()
        waitForText("老人怎么称呼我")
        compose.onNode(hasSetTextAction()).performTextInput("孙女")
        compose.onNodeWithText("下一步").performClick()
        compose.onNodeWithContentDescription("添加图片").performClick()
        answerPicker(scenario, android.graphics.Color.BLUE)
        compose.onNodeWithText("完成").performClick()
        compose.onNodeWithText("提交").performClick()
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun addsMyselfAndSeesTheElderAtHome() {
        open()
        fillAndSubmit()
        waitForText("好的")
        val rel = synchronized(server) { server.relations.single { it.userId == me.userId } }
        // A relation added by share must not be a manager, so isAdmin must be false.
        assertEquals(listOf("奶奶", "孙女", false), listOf(rel.elderNickName, rel.relNickName, rel.isAdmin))
        // The avatar was uploaded as a data URL and is served under the last path segment of
        // relAvatarUrl, with a PNG content type.
        assertEquals("image/png", server.avatars.getValue(rel.relAvatarUrl.substringAfterLast('/')).contentType)
        compose.onNodeWithText("好的").performClick()
        waitForText("奶奶（王芳）")
    }

    @Test fun emptyStepShowsAToastAndStays() {
        open()
        compose.onNodeWithText("下一步").performClick()
        compose.waitUntil(10_000) { lastToast() == "我怎么称呼老人不能为空" }
        compose.onNodeWithText("老人怎么称呼我").assertDoesNotExist()
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun existingRelationIsRefused() {
        api { addRelative(AddRelativeRequest(elderId, "外婆", "外孙", AVATAR)) }
        open()
        fillAndSubmit()
        compose.waitUntil(10_000) { lastToast() == "你已是该老人的亲属" }
        compose.onNodeWithText("好的").assertDoesNotExist()
        // No relation carrying the wizard's 奶奶 exists, so the refused submit neither added nor
        // overwrote one.
        assertFalse(synchronized(server) { server.relations.any { it.userId == me.userId && it.elderNickName == "奶奶" } })
    }
}
