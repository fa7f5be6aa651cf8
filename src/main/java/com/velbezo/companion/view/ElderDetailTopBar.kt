/*
 * Draws the elder detail top bar: a white TopNavBar with an empty title, whose content is the
 * settings icon that only admins see.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import com.velbezo.companion.components.TopNavBar
import com.velbezo.network.model.Elder

internal class ElderDetailTopBar(
    private val modifier: Modifier,
    private val elder: State<Elder>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke() {
        TopNavBar(modifier = modifier.background(Color.White),
            title = "",
        ) {
            // The content lambda's receiver (this) serves as the BoxScope that SettingIconContent
            // needs for alignment. The same modifier is passed on to it as well.
            SettingIconContent(elder,
                modifier, navController).invoke(this)
        }
    }
}
