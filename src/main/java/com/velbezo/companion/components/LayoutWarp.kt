/*
 * Wraps screen content: when it enters composition, it reads the stored user-key token and, if
 * none is found, navigates to the phone login route unless already on a login route. It can also
 * set the status bar color before drawing the content.
 */
package com.velbezo.companion.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.velbezo.companion.navigation.Screen
import com.velbezo.companion.navigation.LocalNavController
import com.velbezo.companion.viewModel.BaseViewModel
import com.velbezo.network.utils.EasyDataStore

/**
 * 布局包装：未登录时跳转到登录页，并可设置状态栏颜色。
  */

@Composable
fun <T: BaseViewModel> LayoutWarp(
                      viewModel: T,
                      statusBarColor: Color?=null,
                      content: @Composable () -> Unit
){
    val navController = LocalNavController.current

    // Keyed on Unit, this check runs once when LayoutWarp enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        // 检测是否登录
        val token = EasyDataStore.getData("user-key", "")
        // A null token and an empty token both count as logged out.
        if (token.isNullOrEmpty() ){
            if (navController.currentDestination?.route!=Screen.LoginForPhone.route ){
                if(navController.currentDestination?.route!=Screen.LoginForCode.route){
                    navController.navigate(Screen.LoginForPhone.route)
                }
            }
        }
    }

    statusBarColor?.let {
        // 设置状态栏颜色
        val systemUiController = rememberSystemUiController()
        systemUiController.setStatusBarColor(it)
    }
    content()
}
