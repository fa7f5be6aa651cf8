/*
 * Drives the elder settings screen, reached through MainActivity's nav controller, with three
 * users attached to one elder. setUp creates the elder as a, then adds b and c as relatives in
 * that order, so the server's relative order starts as a, b, c. No activity is started in setUp.
 * Each test picks a session with useSession and calls open to launch the app and navigate once the
 * home list has loaded. It then checks the change on the server under its lock and, for names and
 * avatars, in GlobalShare.
 */
package com.velbezo.companion

import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.semantics.SemanticsProperties.ContentDescription
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyNotDefined
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velbezo.companion.viewModel.ElderSettingViewModel
import com.velbezo.companion.viewModel.GlobalShare
import com.velbezo.network.model.AddRelativeRequest
import com.velbezo.network.model.CreateElderByManagerRequest
import com.velbezo.network.model.LoginData
import com.velbezo.network.model.SetRelManagerRequest
import com.velbezo.network.utils.EasyDataStore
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
import org.robolectric.shadows.ShadowToast

/** An admin (儿子) of 王芳 with two other relatives, 女儿 (b) and 孙子 (c), in that order. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp-xxhdpi")
class ElderSettingTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server get() = TestServer.server
    private lateinit var a: LoginData
    private lateinit var b: LoginData
    private lateinit var c: LoginData
    private lateinit var elderId: String
    private lateinit var nav: NavHostController
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun setUp() {
        GlobalShare.clearElders()
        a = signIn()
        api { createElderByManager(CreateElderByManagerRequest("王芳", AVATAR, "妈妈", "儿子", AVATAR, "dev-" + System.nanoTime())) }
        elderId = api { getMyElders() }.data!!.single().elderUserId
        // addRelative runs right after b's own sign-in in the same also-block, so b joins under
        // its own account; c joins the same way as 孙子.
        b = signIn().also { api { addRelative(AddRelativeRequest(elderId, "妈妈", "女儿", AVATAR)) } }
        c = signIn().also { api { addRelative(AddRelativeRequest(elderId, "奶奶", "孙子", AVATAR)) } }
    }

    @After fun tearDown() {
        // Guarded because setUp can fail before any test has opened the activity.
        if (::scenario.isInitialized) scenario.close()
    }

    /**
     * Replaces the stored id and token that the app's calls carry; after setUp the last sign-in is
     * c, so each test switches to the user it needs.
     */
    private fun useSession(user: LoginData) {
        EasyDataStore.putData("user-id", user.userId)
        EasyDataStore.putData("user-key", user.userToken)
    }

    /**
     * Waits for exactly count matches, so switchesARelativeToAdmin can tell one 管理员 label from
     * two.
     */
    private fun waitForText(text: String, count: Int = 1) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().size == count }

    /** MainActivity with a nav controller the test keeps, opened on [route] once the home list loaded. */
    private fun open(route: String) {
        scenario = launchMain()
        nav = compose.withNav(scenario)
        // Waits until the home list has filled GlobalShare, then navigates to the route with the
        // elder id appended, e.g. elder_setting/{elderUserId}.
        compose.waitUntil(10_000) { GlobalShare.elders.value.isNotEmpty() }
        compose.runOnUiThread { nav.navigate("$route/$elderId") }
    }

    private fun openSettings() {
        useSession(a)
        open("elder_setting")
        // 孙子 is the last relative, so its row means the whole list has arrived.
        waitForText("孙子")
    }

    /** Opens row [i] of the settings list: 0 name, 1 avatar, 2.. the relatives (儿子, 女儿, 孙子). */
    private fun enter(i: Int) = compose.onAllNodesWithContentDescription("进入")[i].performClick()

    private fun waitForToast(text: String) = compose.waitUntil(10_000) { lastToast() == text }

    /**
     * Relative user ids for this elder sorted by the server's order field, e.g. a, b, c right
     * after setUp.
     */
    private fun serverOrder() = synchronized(server) {
        server.relations.filter { it.elderUserId == elderId }.sortedBy { it.order }.map { it.userId }
    }

    private fun relation(user: LoginData) = synchronized(server) {
        server.relations.firstOrNull { it.elderUserId == elderId && it.userId == user.userId }
    }

    @Test fun renamesTheElder() {
        openSettings()
        // Loading the relatives has ended.
        assertFalse(compose.runOnUiThread { ViewModelProvider(nav.currentBackStackEntry!!)[ElderSettingViewModel::class.java] }.apiState.value.loading)
        compose.onNodeWithText("王芳").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("王秀芳")
        compose.onNodeWithText("保存").performClick()
        waitForText("王秀芳")
        assertEquals("王秀芳", synchronized(server) { server.elders.getValue(elderId).name })
        // The rename reaches both the server's elder record and the cached elder in GlobalShare.
        assertEquals("王秀芳", GlobalShare.getElderById(elderId)!!.elderName)
        compose.onNodeWithContentDescription("返回").performClick()
        // Back on the home list, the nickname is shown with the new name.
        waitForText("妈妈（王秀芳）")
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun changesTheAvatar() {
        openSettings()
        val avatarId = server.elders.getValue(elderId).avatarUrl.substringAfterLast('/')
        // Twice: each change reloads the same server URL through one new query.
        for (color in listOf(Color.GREEN, Color.BLUE)) {
            val before = server.avatars.getValue(avatarId).bytes
            ShadowToast.reset()
            enter(1)
            compose.onNodeWithText("从手机相册选择").performClick()
            answerPicker(scenario, color)
            compose.onNodeWithText("完成").performClick()
            waitForToast("修改成功")
            assertFalse(server.avatars.getValue(avatarId).bytes.contentEquals(before))
        }
        // The cropped avatar is uploaded as PNG.
        assertEquals("image/png", server.avatars.getValue(avatarId).contentType)
        val url = GlobalShare.getElderById(elderId)!!.elderAvatarUrl
        assertEquals(server.elders.getValue(elderId).avatarUrl, url.substringBefore("?v="))
        // As on the detail screen: one ?v= suffix remains after two changes.
        assertEquals(1, url.split("?v=").size - 1)
    }

    @Test fun dragByHandleReordersOnTheServer() {
        openSettings()
        val handles = compose.onAllNodesWithContentDescription("排序")
        // Handles 1 and 2 belong to 女儿 and 孙子, so the distance between their tops is one row
        // height.
        val rowHeight = handles[2].fetchSemanticsNode().boundsInRoot.top - handles[1].fetchSemanticsNode().boundsInRoot.top
        // 孙子 up above 女儿, in steps the list can follow.
        handles[2].performTouchInput { down(center) }
        repeat(12) {
            // Twelve tenth-row steps move 1.2 rows up, e.g. 180 px for a 150 px row, enough to
            // pass 女儿 but not 儿子; waiting after each step lets the list swap rows as the finger
            // passes.
            handles[2].performTouchInput { moveBy(Offset(0f, -rowHeight / 10)) }
            compose.waitForIdle()
        }
        // The dragged row now sits at index 1, so the release goes through that handle.
        compose.onAllNodesWithContentDescription("排序")[1].performTouchInput { up() }
        // The new order reaches the server after release: a, c, b.
        compose.waitUntil(10_000) { serverOrder() == listOf(a.userId, c.userId, b.userId) }
    }

    @Test fun switchesARelativeToAdmin() {
        openSettings()
        // Before the change, only a carries the admin label.
        waitForText("管理员")
        // Row 3 is 女儿, that is b.
        enter(3)
        waitForText("设为管理员")
        // The switch: the one clickable of the screen with neither text nor description.
        compose.onNode(hasClickAction() and keyNotDefined(ContentDescription) and keyNotDefined(Text)).performClick()
        waitForToast("管理员修改成功")
        assertTrue(relation(b)!!.isAdmin)
        compose.onNodeWithContentDescription("返回").performClick()
        // With b promoted, the list shows the label twice.
        waitForText("管理员", count = 2)
    }

    @Test fun deletesARelative() {
        openSettings()
        // Row 4 is 孙子, that is c.
        enter(4)
        compose.onNodeWithContentDescription("删除亲友").performClick()
        compose.onNodeWithText("确定删除").performClick()
        waitForToast("亲友删除成功")
        assertNull(relation(c))
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("女儿")
        compose.onNodeWithText("孙子").assertDoesNotExist()
        // Deleting c leaves a and b in their earlier order.
        assertEquals(listOf(a.userId, b.userId), serverOrder())
    }

    @Test fun nonAdminIsRefusedAndSeesNoSettings() {
        useSession(b)
        // As b, a non-admin, the request to make b admin is refused with the server's message and
        // changes nothing.
        val refused = api { setRelManager(SetRelManagerRequest(elderId, b.userId, true)) }
        assertFalse(refused.success)
        assertEquals("只有管理员可以操作", refused.message)
        assertFalse(relation(b)!!.isAdmin)
        open("elder_detail")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("王芳").fetchSemanticsNodes().isNotEmpty() }
        // The detail screen offers no settings entry to a non-admin.
        compose.onNodeWithContentDescription("设置").assertDoesNotExist()
    }
}
