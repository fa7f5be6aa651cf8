/*
 * Holds the navigation content for the MyElders view, wrapped as a composable lambda of the
 * navigation-compose destination shape.
 */
package com.velbezo.companion.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.velbezo.companion.view.MyElders

/**
 * Ignores the back stack entry, so MyElders gets no route arguments.
 */
internal val myEldersScreen: @Composable (AnimatedContentScope.(entry: NavBackStackEntry) -> Unit) = {
    MyElders()
}
