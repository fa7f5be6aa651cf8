/*
 * Holds the navigation content for the AddElder view, wrapped as a composable lambda of the
 * navigation-compose destination shape.
 */
package com.velbezo.companion.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.velbezo.companion.view.AddElder

/**
 * Ignores the back stack entry, so AddElder gets no route arguments.
 */
internal val addElderScreen: @Composable (AnimatedContentScope.(entry: NavBackStackEntry) -> Unit) = {
    AddElder()
}
