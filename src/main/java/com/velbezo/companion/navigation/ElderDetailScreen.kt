/*
 * Holds the navigation content for the ElderDetail view, wrapped as a composable lambda of the
 * navigation-compose destination shape.
 */
package com.velbezo.companion.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.velbezo.companion.view.ElderDetail

/**
 * Ignores the back stack entry, so ElderDetail gets no route arguments.
 */
internal val elderDetailScreen: @Composable (AnimatedContentScope.(entry: NavBackStackEntry) -> Unit) = {
    ElderDetail()
}
