/*
 * Holds the navigation content for the ElderSetting view, wrapped as a composable lambda of the
 * navigation-compose destination shape.
 */
package com.velbezo.companion.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.velbezo.companion.view.ElderSetting

/**
 * Ignores the back stack entry, so ElderSetting gets no route arguments.
 */
internal val elderSettingScreen: @Composable (AnimatedContentScope.(entry: NavBackStackEntry) -> Unit) = {
    ElderSetting()
}
