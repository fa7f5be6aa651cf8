/*
 * Holds the navigation content for the AddRelByShare view, wrapped as a composable lambda of the
 * navigation-compose destination shape.
 */
package com.velbezo.companion.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.velbezo.companion.view.AddRelByShare

/**
 * Ignores the back stack entry, so AddRelByShare gets no route arguments.
 */
internal val addRelByShareScreen: @Composable (AnimatedContentScope.(entry: NavBackStackEntry) -> Unit) = {
    AddRelByShare()
}
