/*
 * Checks that ImageCropper crops the bitmap region under its rectangle, both as first shown and
 * after a drag. Each test draws a known two-colour bitmap and shows it in a fixed-size cropper. It
 * then flips the crop state so the cropper reports its result through onCropSuccess. The size and
 * pixel colours of that result tell which bitmap columns were cut.
 */
package com.velbezo.companion

import android.app.Application
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velbezo.companion.components.cropper.ImageCropper
import com.velbezo.companion.components.cropper.model.CropDefaults
import com.velbezo.companion.components.cropper.model.CropOutlineProperty
import com.velbezo.companion.components.cropper.model.OutlineType
import com.velbezo.companion.components.cropper.model.RectCropShape
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * A 200×100 bitmap (left half red, right half blue) fitted into a 300×300 px cropper (scale 1.5),
 * crop margin 75 px, so the crop square is 150 px on screen = 100 px of the bitmap.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropTest {
    /** The build merges no ui-test-manifest, so createComposeRule's host activity is registered here. */
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        // Runs before the compose rule (order 0 against order 1), so the activity is registered
        // with the shadow package manager before that rule launches it.
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val rule = createComposeRule()

    /**
     * Held as Compose state: setting it to true recomposes ImageCropper with crop = true, which
     * starts the crop.
     */
    private var crop by mutableStateOf(false)
    /**
     * Written by onCropSuccess; stays null until a crop has finished.
     */
    private var result: Bitmap? = null

    private fun showCropper() {
        val source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        source.eraseColor(Color.RED)
        // Columns 100..200 are painted blue over the red fill, so a pixel's colour tells which
        // half of the bitmap it came from.
        Canvas(source).drawRect(100f, 0f, 200f, 100f, Paint().apply { color = Color.BLUE })
        rule.setContent {
            // Sized in px through the density, so the 1.5 scale and the 150 px square hold on any
            // screen density.
            Box(Modifier.size(with(LocalDensity.current) { 300.toDp() })) {
                ImageCropper(
                    modifier = Modifier.fillMaxSize().testTag("cropper"),
                    imageBitmap = source.asImageBitmap(),
                    contentDescription = null,
                    cropProperties = CropDefaults.properties(
                        cropSize = 75f,
                        cropOutlineProperty = CropOutlineProperty(OutlineType.Rect, RectCropShape(0, "Rect")),
                    ),
                    crop = crop,
                    onCropStart = {},
                    onCropSuccess = { result = it.asAndroidBitmap() },
                )
            }
        }
    }

    private fun cropNow(): Bitmap {
        crop = true
        // Lets the recomposition and the crop callback run; if no result has arrived by idle, the
        // !! fails the test.
        rule.waitForIdle()
        return result!!
    }

    @Test
    fun cropsTheBitmapUnderTheRectangle() {
        showCropper()
        val out = cropNow()
        // Bitmap columns 50..150, all rows: half red, half blue.
        assertEquals(100, out.width)
        assertEquals(100, out.height)
        // Output x 10 is bitmap column 60, which is red, and x 90 is column 140, which is blue.
        assertEquals(Color.RED, out.getPixel(10, 50))
        assertEquals(Color.BLUE, out.getPixel(90, 50))
    }

    @Test
    fun panMovesTheCroppedRegion() {
        showCropper()
        // 120 px to the left = 80 bitmap px: columns 130..230, clipped at the bitmap's edge.
        rule.onNodeWithTag("cropper").performTouchInput {
            down(center)
            moveBy(Offset(-40f, 0f))
            moveBy(Offset(-80f, 0f))
            up()
        }
        val out = cropNow()
        assertEquals(70, out.width)
        // Output x 0 is bitmap column 130, past the colour boundary at 100, so it is blue.
        assertEquals(Color.BLUE, out.getPixel(0, 50))
    }
}
