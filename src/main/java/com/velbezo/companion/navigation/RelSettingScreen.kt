/*
 * Holds the navigation content for the RelSetting view, wrapped as a composable lambda of the
 * navigation-compose destination shape.
 */
package com.velbezo.companion.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.velbezo.companion.view.RelSetting

/**
 * Ignores the back stack entry, so RelSetting gets no route arguments.
 */
internal val relSettingScreen: @Composable (AnimatedContentScope.(entry: NavBackStackEntry) -> Unit) = {
    RelSetting()
}
