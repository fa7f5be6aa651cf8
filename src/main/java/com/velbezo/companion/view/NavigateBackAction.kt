/*
 * Callback that pops the top destination off the given controller's back stack.
 */
package com.velbezo.companion.view

import androidx.navigation.NavHostController

/** 返回：弹出当前页回到上一屏。 */
class NavigateBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
