/*
 * Holds the navigation content for the LoginForPhone view, wrapped as a composable lambda of the
 * navigation-compose destination shape.
 */
package com.velbezo.companion.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.velbezo.companion.view.LoginForPhone

/**
 * Ignores the back stack entry, so LoginForPhone gets no route arguments.
 */
internal val loginForPhoneScreen: @Composable (AnimatedContentScope.(entry: NavBackStackEntry) -> Unit) = {
    LoginForPhone()
}
