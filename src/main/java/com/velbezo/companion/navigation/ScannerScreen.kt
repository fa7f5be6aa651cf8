/*
 * Holds the navigation content for the Scanner view, wrapped as a composable lambda of the
 * navigation-compose destination shape.
 */
package com.velbezo.companion.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.velbezo.companion.view.Scanner

/**
 * Ignores the back stack entry, so Scanner gets no route arguments.
 */
internal val scannerScreen: @Composable (AnimatedContentScope.(entry: NavBackStackEntry) -> Unit) = {
    Scanner()
}
