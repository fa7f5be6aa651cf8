package com.velbezo.companion

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.netease.yunxin.kit.call.p2p.model.NECallType
import com.netease.yunxin.nertc.ui.CallKitUI
import com.velbezo.companion.viewModel.GlobalShare
import com.velbezo.network.model.CreateElderByManagerRequest
import com.velbezo.network.utils.EasyDataStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeListTest {
    @get:Rule val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null

    private fun open() = launchMain().also { scenario = it }

    /** A running activity would keep its recomposer, and the next test's Compose, busy. */
    @After fun close() { scenario?.close() }

    @Before fun reset() {
        // Both live for the whole sandbox, not one test.
        GlobalShare.clearElders()
        CallKitUI.lastCalledAccId = null
    }

    /** A new elder I manage, made through the server's own endpoint; returns its id. */
    private fun addElder(name: String, call: String): String {
        api { createElderByManager(CreateElderByManagerRequest(name, AVATAR, call, "儿子", AVATAR, "dev-" + System.nanoTime())) }
        return api { getMyElders() }.data!!.first { it.elderName == name }.elderUserId
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun listShowsMyElders() {
        signIn()
        addElder("王芳", "妈妈")
        val id = addElder("李强", "爸爸")
        val nav = compose.withNav(open())
        waitForText("妈妈（王芳）")
        compose.onNodeWithText("爸爸（李强）").performClick()
        compose.waitForIdle()
        assertEquals("elder_detail/{elderUserId}", nav.currentDestination?.route)
        assertEquals(id, nav.currentBackStackEntry?.arguments?.getString("elderUserId"))
    }

    @Test fun pullRefreshFetchesANewElder() {
        signIn()
        addElder("王芳", "妈妈")
        open()
        waitForText("妈妈（王芳）")
        addElder("赵敏", "姑姑")
        compose.onNodeWithText("姑姑（赵敏）").assertDoesNotExist()
        // Pulling the list down past the header's height and letting go refreshes it.
        compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown(top + 10f, bottom) }
        waitForText("姑姑（赵敏）")
    }

    @Test fun logoutReturnsToLoginAndDropsTheToken() {
        val me = signIn()
        open()
        waitForText("还没有老人，扫描设备二维码添加")
        compose.onNodeWithText("退出登录").performClick()
        waitForText("获取验证码")
        assertEquals("", EasyDataStore.getData("user-key", ""))
        EasyDataStore.putData("user-key", me.userToken)
        assertEquals(101, api { getMyElders() }.code)
    }

    @Test fun callActionCallsTheElder() {
        signIn()
        val id = addElder("王芳", "妈妈")
        open()
        waitForText("妈妈（王芳）")
        compose.onNodeWithText("视频通话").performClick()
        assertEquals(id, CallKitUI.lastCalledAccId)
        assertEquals(NECallType.VIDEO, CallKitUI.lastCallType)
    }

    @Test fun emptyListShowsTheGuide() {
        signIn()
        open()
        waitForText("还没有老人，扫描设备二维码添加")
        compose.onNodeWithText("查看使用指南").performClick()
        compose.onNodeWithText("使用指南").assertExists()
        compose.onNodeWithText("知道了").performClick()
        compose.onNodeWithText("使用指南").assertDoesNotExist()
    }

    @Test fun failedLoadShowsTheError() {
        signIn()
        val id = addElder("王芳", "妈妈")
        // A relation whose elder is gone makes the server fail the request without an answer.
        TestServer.server.elders.remove(id)
        open()
        waitForText("还没有老人，扫描设备二维码添加")
        assertFalse(lastToast().isNullOrEmpty())
    }
}
