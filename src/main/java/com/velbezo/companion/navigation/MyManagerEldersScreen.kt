/*
 * Holds the navigation content for the MyManagerElders view, wrapped as a composable lambda of the
 * navigation-compose destination shape.
 */
package com.velbezo.companion.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.velbezo.companion.view.MyManagerElders

/**
 * Ignores the back stack entry and animation scope, so MyManagerElders gets no route arguments.
 */
internal val myManagerEldersScreen: @Composable (AnimatedContentScope.(entry: NavBackStackEntry) -> Unit) = {
    MyManagerElders()
}
