package com.velbezo.companion

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.velbezo.companion.navigation.LocalNavController
import com.velbezo.companion.navigation.RegistNav
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import android.app.Application
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.core.app.ActivityScenario
import com.velbezo.network.ApiService
import com.velbezo.network.UserService
import com.velbezo.network.model.ApiResponse
import com.velbezo.network.model.AuthCodeRequest
import com.velbezo.network.model.LoginData
import com.velbezo.network.model.LoginRequest
import com.velbezo.network.utils.EasyDataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/**
 * The stand-in server, one per Robolectric sandbox. ApiService reads its address once, so touch
 * [server] before anything builds ApiService (before launching MainActivity).
 */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start().also { System.setProperty("velbezo.api.url", it.baseUrl) }
    }
}

private var phoneSeq = 0

/** A phone number no earlier test of this run has used. */
fun newPhone(): String = "1390000%04d".format(++phoneSeq + (System.nanoTime() % 5000).toInt())

/** Calls the backend through the app's own client, as the stored user. */
fun <T> api(call: suspend UserService.() -> ApiResponse<T>): ApiResponse<T> {
    TestServer.server
    return runBlocking { ApiService.userService.call() }
}

/** Signs a user in through the server's endpoints and stores the session as LoginViewModel does. */
fun signIn(phone: String = newPhone()): LoginData {
    api { code(AuthCodeRequest(phone)) }
    val data = api { login(LoginRequest(phone, TestServer.server.smsCodes[phone]!!)) }.data!!
    EasyDataStore.putData("user-id", data.userId)
    EasyDataStore.putData("user-key", data.userToken)
    EasyDataStore.putData("nim-token", data.nimToken)
    EasyDataStore.putData("user-phone", phone)
    return data
}

/**
 * Put it before the activity rule (`@get:Rule(order = 0)`, compose rule `order = 1`): starts the
 * server and, with signedIn, stores a new user's session before MainActivity starts.
 */
class ServerRule(private val signedIn: Boolean = false) : ExternalResource() {
    lateinit var user: LoginData
    override fun before() {
        TestServer.server
        if (signedIn) user = signIn()
    }
}

/** Starts MainActivity; close it after the test, or it keeps the next test's Compose busy. */
fun launchMain(): ActivityScenario<MainActivity> {
    TestServer.server
    return ActivityScenario.launch(MainActivity::class.java)
}

/** The text of the latest InfoToast. */
fun lastToast(): String? {
    ShadowLooper.idleMainLooper()
    return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()
}

/** A 2x2 red PNG as the data URL the image picker produces. */
const val AVATAR = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mN4amkKRAwQCgAn4gVNH810YAAAAABJRU5ErkJggg=="

/** The host's back camera, as a phone has one, and the camera permission granted. */
fun addBackCamera() {
    val app: Application = ApplicationProvider.getApplicationContext()
    val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
    Shadow.extract<ShadowCameraCharacteristics>(chars).apply {
        set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, Size(320, 240)).build())
    }
    shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", chars)
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
}

/**
 * Gives the launched MainActivity the content it sets itself (ComposableSingletonsMainActivity's
 * content), but keeps the nav controller so a test can read the route or open a screen directly.
 */
internal fun ComposeTestRule.withNav(scenario: ActivityScenario<MainActivity>): NavHostController {
    lateinit var nav: NavHostController
    scenario.onActivity {
        it.setContent {
            nav = rememberNavController()
            CompositionLocalProvider(LocalNavController provides nav) { RegistNav() }
        }
    }
    waitForIdle()
    return nav
}

/** Answers the image picker the app just opened with a 200×200 PNG of [color]. */
internal fun answerPicker(scenario: ActivityScenario<MainActivity>, color: Int) {
    val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    val uri = Uri.parse("content://pictures/$color.png")
    scenario.onActivity {
        shadowOf(it.contentResolver).registerInputStream(uri, png.inputStream())
        val picked = shadowOf(it).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picked.intent.action)
        shadowOf(it).receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(uri))
    }
}
