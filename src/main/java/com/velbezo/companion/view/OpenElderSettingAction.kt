/*
 * Callback that navigates to the elder settings screen, adding the elder's user id to the route as
 * a path segment.
 */
package com.velbezo.companion.view

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.velbezo.companion.navigation.Screen
import com.velbezo.network.model.Elder

internal class OpenElderSettingAction(
    private val navController: NavHostController,
    private val elder: State<Elder>,
) : Function0<Unit> {
    override fun invoke() {
        // A route r and an id of 7 give "r/7". The id is read when the callback runs.
        navController.navigate(Screen.ElderSetting.route + "/" + elder.value.elderUserId)
    }
}
