/*
 * Shows a loading spinner: an indeterminate Material 3 circular progress indicator with round
 * stroke caps, inside a box of the same size that applies 80% alpha and a rotation read from
 * remembered state. The caller's modifier goes to the indicator, not to the outer box, so the box
 * is always sized by the size parameter.
 */
package com.velbezo.companion.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 加载动画组件
 * 
 * @param modifier 修饰符，用于调整组件的布局、行为和外观
 * @param size 加载动画的大小，默认为 32dp
 * @param color 加载动画的颜色，默认为浅金色
 * @param strokeWidth 加载动画的线条宽度，默认为 3dp
 */
@Composable
fun LoadingAnimation(
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    color: Color = Color(0xFFDBB390),
    strokeWidth: Dp = 3.dp
) {
    // Remembered so the rotation angle survives recomposition; it starts at zero degrees.
    var rotationState by remember { mutableStateOf(0f) }


    // 圆环旋转效果
    Box(
        modifier = Modifier
            .size(size)
            .graphicsLayer(
                rotationZ = rotationState,
                alpha = 0.8f
            )
    ) {
        // 圆形进度指示器
        CircularProgressIndicator(
            modifier = modifier
                .size(size)
                .graphicsLayer {},
            color = color,
            strokeWidth = strokeWidth,
            strokeCap = StrokeCap.Round
        )
    }
}
