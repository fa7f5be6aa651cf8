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
import com.google.common.util.concurrent.MoreExecutors
import com.netease.yunxin.kit.call.p2p.model.NECallType
import com.netease.yunxin.nertc.ui.CallKitUI
import com.velbezo.companion.viewModel.GlobalShare
import com.velbezo.network.ApiService
import com.velbezo.network.model.CreateElderByManagerRequest
import com.velbezo.network.utils.EasyDataStore
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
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
        // The answer comes before the screen reads the loading state; the header still shows the
        // result, closes, and the next pull fetches again.
        answerAtOnce { pull(); compose.waitForIdle() }
        waitForText("姑姑（赵敏）")
        compose.waitUntil(10_000) {
            listOf("正在刷新", "刷新成功").all { compose.onAllNodesWithText(it).fetchSemanticsNodes().isEmpty() }
        }
        addElder("孙丽", "阿姨")
        pull()
        waitForText("阿姨（孙丽）")
    }

    @Test fun failedPullShowsRefreshFailed() {
        signIn()
        addElder("王芳", "妈妈")
        open()
        waitForText("妈妈（王芳）")
        // Refused: the server no longer knows the token.
        EasyDataStore.putData("user-key", "stale")
        pull()
        waitForText("刷新失败")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("刷新失败").fetchSemanticsNodes().isEmpty() }
    }

    /** Pulling the list down past the header's height and letting go refreshes it. */
    private fun pull() = compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown(top + 10f, bottom) }

    /** While [block] runs, the app's client calls the server on the calling thread. */
    private fun answerAtOnce(block: () -> Unit) {
        val client = ApiService::class.java.getDeclaredField("client").apply { isAccessible = true }.get(ApiService)
        val dispatcher = (client as OkHttpClient).dispatcher
        val executor = Dispatcher::class.java.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }
        val own = executor.get(dispatcher)
        executor.set(dispatcher, MoreExecutors.newDirectExecutorService())
        try { block() } finally { executor.set(dispatcher, own) }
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
