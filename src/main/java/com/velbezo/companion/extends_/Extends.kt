/*
 * Shared Modifier and ViewModel helpers: a click without ripple, a coroutine launcher on
 * viewModelScope that sends failures to a callback, and a coloured shadow drawn behind a rounded
 * rectangle.
 */
package com.velbezo.companion.extends_

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 无水波纹的点击
 */
fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier = composed {
    // composed gives each use its own remembered MutableInteractionSource, and indication = null
    // removes the ripple while clicks are handled as usual.
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onClick = onClick
    )
}

/**
 * Runs block in viewModelScope; a throw goes to onError with the exception and its message
 * (cancellation, when the view model is cleared, is not an error).
 */
fun ViewModel.launch(
    block: suspend CoroutineScope.() -> Unit,
    onError: (Throwable, String) -> Unit = { _, _ -> }
): Job = viewModelScope.launch {
    try {
        block()
    } catch (e: CancellationException) {
        // The screen's view model is gone: nothing to report.
        throw e
    } catch (e: Exception) {
        // Only Exception subclasses reach onError, and Errors propagate. A null message becomes
        // the fixed "network request failed" text, so onError always gets a non-null string.
        onError(e, e.message ?: "网络请求失败")
    }
}

/**
 * 阴影：以模糊半径绘制一个带圆角的彩色阴影。
 */
fun Modifier.advancedShadow(
    color: Color = Color.Black,
    alpha: Float = 0f,
    cornersRadius: Dp = 0.dp,
    shadowBlurRadius: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    offsetX: Dp = 0.dp
): Modifier = drawBehind {
    val shadowColor = color.copy(alpha = alpha).toArgb()
    // The shape itself is filled with the fully transparent colour, so only its shadow layer
    // shows.
    val transparent = color.copy(alpha = 0f).toArgb()
    drawIntoCanvas {
        val paint = Paint()
        val frameworkPaint = paint.asFrameworkPaint()
        frameworkPaint.color = transparent
        // With alpha at its default 0 the shadow colour is transparent too, so nothing is visible
        // unless the caller sets alpha.
        frameworkPaint.setShadowLayer(shadowBlurRadius.toPx(), offsetX.toPx(), offsetY.toPx(), shadowColor)
        it.drawRoundRect(0f, 0f, size.width, size.height, cornersRadius.toPx(), cornersRadius.toPx(), paint)
    }
}
