/*
 * Picks one CameraX aspect-ratio strategy from the display's shape and applies the same resolution
 * selector to the preview, image capture and image analysis builders. The ratio is measured once,
 * when the object is built, so later display changes do not affect it.
 */
package com.velbezo.companion.viewModel

import android.content.Context
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import kotlin.math.abs

/**
 * 相机用例配置：按屏幕宽高比选 4:3 或 16:9（取更接近的一个），再构建用例。
 */
class AspectRatioCameraConfig(context: Context) {
    private val resolutionSelector: ResolutionSelector

    init {
        val metrics = context.resources.displayMetrics
        // Long side over short side, so the ratio is at least 1 in either orientation; for
        // example, 2400x1080 gives about 2.22.
        val ratio = maxOf(metrics.widthPixels, metrics.heightPixels).toFloat() /
                minOf(metrics.widthPixels, metrics.heightPixels)
        // Ties go to 4:3. For 2.22 the distance to 16:9 (1.78) is 0.44 and to 4:3 (1.33) is 0.89,
        // so 16:9 is chosen.
        val strategy = if (abs(ratio - 4f / 3f) <= abs(ratio - 16f / 9f))
            AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY
        else
            AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY
        resolutionSelector = ResolutionSelector.Builder().setAspectRatioStrategy(strategy).build()
    }

    fun options(builder: Preview.Builder): Preview =
        builder.setResolutionSelector(resolutionSelector).build()

    fun options(builder: ImageCapture.Builder): ImageCapture =
        builder.setResolutionSelector(resolutionSelector).build()

    fun options(builder: ImageAnalysis.Builder): ImageAnalysis =
        builder.setResolutionSelector(resolutionSelector).build()
}
