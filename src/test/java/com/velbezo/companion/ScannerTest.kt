/*
 * Drives the scanner screen end to end under Robolectric: a signed-in user opens it from the home
 * list's 扫一扫, and a QR code is fed in through the 相册 picker, answered with a PNG the test draws
 * itself. The scanned text must then pick the next screen: the bind screen for a free device id, a
 * toast with the server's refusal for a bound one, and for an elder's share code the detail for
 * the user's own elder or the add-by-share steps for another user's elder. Each test must call
 * signIn before openScanner, since the session has to be stored before MainActivity starts;
 * openScanner sets the scenario and nav controller that the helpers and the @After step use.
 */
package com.velbezo.companion

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.velbezo.companion.navigation.Screen
import com.velbezo.companion.viewModel.GlobalShare
import com.velbezo.network.model.CanBindDeviceIdRequest
import com.velbezo.network.model.CreateElderByManagerRequest
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper

/**
 * NATIVE graphics makes view.draw and BitmapFactory work on real pixels, which the screenshot
 * checks and the decoding of the picked PNG rely on.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ScannerTest.PlatformMediaBitmap::class])
class ScannerTest {
    /**
     * Robolectric's own MediaStore shadow answers getBitmap with a blank 100x100 bitmap; this one
     * reads the picked picture the way the platform method does (openInputStream + decodeStream).
     */
    @Implements(MediaStore.Images.Media::class)
    class PlatformMediaBitmap {
        companion object {
            @JvmStatic @Implementation
            fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap? =
                resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        }
    }

    /**
     * The empty rule launches nothing itself; launchMain starts the activity, and the rule then
     * finds its Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var nav: NavHostController

    /**
     * Runs before any activity starts, so CameraX finds a back camera and the camera permission is
     * already granted.
     */
    @Before fun backCamera() = addBackCamera()

    /**
     * The activity is closed before the process-wide camera provider is shut down, and idle() then
     * runs whatever both of these posted to the main looper.
     */
    @After fun shutCamera() {
        scenario.close()
        ProcessCameraProvider.getInstance(app).get().shutdownAsync()
        idle()
    }

    /**
     * Advances the paused main looper by 2 seconds, so work posted with a delay of up to that long
     * also runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** From the home list, 扫一扫, as the signed-in user. */
    private fun openScanner() {
        scenario = launchMain()
        nav = compose.withNav(scenario)
        // 扫一扫 shows only once the home list is on screen, and 相册 only once the scanner has
        // replaced it.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("扫一扫").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("扫一扫").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("相册").fetchSemanticsNodes().isNotEmpty() }
        idle()
    }

    /** 相册, answered by the picker with a PNG of a QR code for [text]. */
    private fun pickQr(text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // Index it maps to x = it % 240 and y = it / 240, the row-major order createBitmap
        // expects; for example, it = 241 is the pixel at (1, 1).
        val pixels = IntArray(240 * 240) { if (matrix[it % 240, it / 240]) Color.BLACK else Color.WHITE }
        val file = File(app.cacheDir, "qr.png")
        file.outputStream().use { Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        compose.onNodeWithText("相册").performClick()
        // Lets the click start the picker, so that nextStartedActivityForResult below finds the
        // request instead of null.
        compose.waitForIdle()
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            // The file URI points at cacheDir/qr.png, which PlatformMediaBitmap opens through the
            // resolver when the app reads the picked picture.
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    @Test fun newDeviceFromAlbumOpensBindScreen() {
        signIn()
        openScanner()
        val camera = ProcessCameraProvider.getInstance(app).get().getCameraInfo(CameraSelector.DEFAULT_BACK_CAMERA)
        // CameraX starts on its own threads, so real time passes while the main looper is advanced.
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The state value may still be null before CameraX posts its first state, which the
            // null-safe check treats as not open yet.
            camera.cameraState.value?.type == CameraState.Type.OPEN
        }
        compose.onNodeWithText("返回").assertIsDisplayed()
        // The frame starts 2.5% across and 30% down: a white corner mark, and the dim layer cut out inside.
        scenario.onActivity {
            val view = it.window.decorView
            val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(shot))
            // For a 1080×1920 window, x = 27 and y = 576, so the white pixel is checked at (28,
            // 577) and the transparent one at (47, 596).
            val x = (view.width * 0.025f).toInt()
            val y = (view.height * 0.3f).toInt()
            assertEquals(Color.WHITE, shot.getPixel(x + 1, y + 1))
            assertEquals(Color.TRANSPARENT, shot.getPixel(x + 20, y + 20))
        }

        // The nanoTime suffix keeps the id unused on the server, which every test in the sandbox
        // shares, so the device is still free.
        val device = "dev-" + System.nanoTime()
        pickQr("https://x?deviceId=$device")
        compose.waitUntil(10_000) {
            ShadowLooper.idleMainLooper()
            // The current destination holds the route pattern, not the filled-in id; the id is
            // checked on its own below.
            nav.currentDestination?.route == Screen.MyManagerElders.route + "/{deviceId}"
        }
        assertEquals(device, nav.currentBackStackEntry?.arguments?.getString("deviceId"))
    }

    @Test fun boundDeviceIsRefused() {
        signIn()
        val device = "dev-" + System.nanoTime()
        // Creating the elder with this device binds the device on the server.
        api { createElderByManager(CreateElderByManagerRequest("王芳", AVATAR, "妈妈", "儿子", AVATAR, device)) }
        // The refusal text comes from the server, so the toast is matched against exactly what the
        // app would show.
        val refusal = api { canBindDeviceId(CanBindDeviceIdRequest(device)) }.message
        openScanner()
        pickQr("https://x?deviceId=$device")
        compose.waitUntil(10_000) { lastToast() == refusal }
        // After a refusal, navigation stays on the scanner.
        assertEquals(Screen.Scanner.route, nav.currentDestination?.route)
    }

    /** An elder's share code: the add-by-share steps for someone else's elder, the detail for mine. */
    @Test fun shareCodeOpensAddByShareOrTheDetail() {
        signIn()
        api { createElderByManager(CreateElderByManagerRequest("王芳", AVATAR, "妈妈", "儿子", AVATAR, "dev-" + System.nanoTime())) }
        // The user was just signed in with a new phone number, so single() finds exactly the elder
        // created above.
        val mine = api { getMyElders() }.data!!.single().elderUserId
        openScanner()
        // The code is only scanned after GlobalShare holds the elder that this user just created.
        compose.waitUntil(10_000) { GlobalShare.getElderById(mine) != null }
        pickQr("https://qr.example?type=2&elderUserId=$mine")
        waitForRoute(Screen.ElderDetail.route + "/{elderUserId}")
        // The new screen replaces the scanner: back goes to the home list.
        back()
        // The next signIn stores a different user's session, and openScanner launches a new
        // activity that reads it and replaces scenario and nav.
        scenario.close()

        signIn()
        openScanner()
        pickQr("https://qr.example?type=2&elderUserId=$mine")
        // The second user has no relation to this elder, so the same share code leads to the
        // add-by-share steps.
        waitForRoute(Screen.AddRelByShare.route + "/{elderUserId}")
        assertEquals(mine, nav.currentBackStackEntry?.arguments?.getString("elderUserId"))
        back()
        // 扫一扫 scans again.
        compose.onNodeWithText("扫一扫").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("相册").fetchSemanticsNodes().isNotEmpty() }
        // A fresh device id after the return shows that 扫一扫 opens a scanner that works again.
        pickQr("https://x?deviceId=dev-" + System.nanoTime())
        waitForRoute(Screen.MyManagerElders.route + "/{deviceId}")
    }

    private fun waitForRoute(route: String) =
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); nav.currentDestination?.route == route }

    private fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Waiting for MyElders rather than for any other route means this fails if the scanner is
        // still left under the new screen.
        waitForRoute(Screen.MyElders.route)
    }
}
