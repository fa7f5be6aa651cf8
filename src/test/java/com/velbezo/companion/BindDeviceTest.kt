package com.velbezo.companion

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velbezo.companion.navigation.Screen
import com.velbezo.companion.viewModel.GlobalShare
import com.velbezo.network.model.CreateElderByManagerRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BindDeviceTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val device = "dev-new-" + System.nanoTime()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun reset() = GlobalShare.clearElders()

    /** A running activity would keep its recomposer, and the next test's Compose, busy. */
    @After fun close() = scenario.close()

    /**
     * Signs in with one managed elder and opens the bind screen for [device], the way the scanner
     * does. MainActivity's own content, with the nav controller kept so the test can drive it.
     */
    private fun openBindScreen(): Pair<NavHostController, String> {
        signIn()
        api { createElderByManager(CreateElderByManagerRequest("王芳", AVATAR, "妈妈", "儿子", AVATAR, "dev-" + System.nanoTime())) }
        val elderId = api { getMyElders() }.data!!.single().elderUserId
        scenario = launchMain()
        val nav = compose.withNav(scenario)
        compose.runOnUiThread { nav.navigate(Screen.MyManagerElders.route + "/" + device) }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("选择要绑定本设备的老人").fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("妈妈（王芳）").fetchSemanticsNodes().size == 1 }
        return nav to elderId
    }

    @Test fun bindsTheChosenElder() {
        val (nav, elderId) = openBindScreen()
        compose.onNodeWithContentDescription("单选").performClick()
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("老人和设备绑定成功").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(elderId, TestServer.server.devices[device])
        compose.onNodeWithText("好的").performClick()
        compose.waitForIdle()
        assertEquals(Screen.MyElders.route, nav.currentDestination?.route)
        compose.onNodeWithText("我的老人").assertExists()
    }

    @Test fun unselectedConfirmSendsNothing() {
        openBindScreen()
        compose.onNodeWithText("确定").performClick()
        // Tapping the chosen elder again unselects it.
        compose.onNodeWithContentDescription("单选").performClick()
        compose.onNodeWithContentDescription("单选").performClick()
        compose.onNodeWithText("确定").performClick()
        Thread.sleep(300)
        compose.waitForIdle()
        // A request would be refused with a toast; none came, and the device is still free.
        assertNull(lastToast())
        assertFalse(device in TestServer.server.devices)
        compose.onNodeWithText("老人和设备绑定成功").assertDoesNotExist()
    }
}
