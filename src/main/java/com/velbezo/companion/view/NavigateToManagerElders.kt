/*
 * Opens the manager-elders route for the given device id, which is appended as a path segment.
 */
package com.velbezo.companion.view

import androidx.navigation.NavHostController

import com.velbezo.companion.navigation.Screen

class NavigateToManagerElders(
    private val navController: NavHostController,
    private val deviceId: String
) : () -> Unit {
    override fun invoke() {
        navController.navigate("${Screen.MyManagerElders.route}/$deviceId") {
            // Inclusive removes the scanner entry itself, so Back skips it.
            popUpTo(Screen.Scanner.route) { inclusive = true }
        }
    }
}
