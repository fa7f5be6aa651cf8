/*
 * Opens the elder detail screen by appending the elder's user ID to its route as a path segment,
 * for example "/42" for ID 42.
 */
package com.velbezo.companion.view

import androidx.navigation.NavHostController
import com.velbezo.companion.navigation.Screen
import com.velbezo.network.model.Elder

internal class ElderDetailNavigation(
    private val navController: NavHostController,
    private val elder: Elder
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.ElderDetail.route + "/" + elder.elderUserId)
    }
}
