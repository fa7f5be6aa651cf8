/*
 * Draws the elder settings top bar as a TopNavBar with a fixed title and a white background added
 * to the given modifier.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.velbezo.companion.components.TopNavBar

internal class ElderSettingTopBar(private val modifier: Modifier) {
    @Composable
    operator fun invoke() {
        TopNavBar(
            modifier = modifier.background(Color.White),
            "老人设置",
        )
    }
}

/**
 * Function form that builds an ElderSettingTopBar and invokes it at once.
 */
@Composable
internal fun elderSettingTopBar(modifier: Modifier) = ElderSettingTopBar(modifier)()
