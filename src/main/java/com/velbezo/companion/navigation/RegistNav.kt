/*
 * Declares the navigation graph on the NavHostController supplied through LocalNavController,
 * starting at the elders list. Routes that take a parameter append a /{name} segment, which arg
 * declares as a string argument. The code screen shares its ViewModel with the phone-login entry
 * instead of creating its own.
 */
package com.velbezo.companion.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.velbezo.companion.view.LoginForCode

/**
 * 导航控制器：MainActivity 提供，各页面读取。
 */
val LocalNavController = staticCompositionLocalOf<NavHostController> { error("no NavHostController") }

/**
 * Wraps one string navArgument in the list form that composable's arguments parameter takes.
 */
private fun arg(name: String) = listOf(navArgument(name) { type = NavType.StringType })

/**
 * 导航图。路由参数经 SavedStateHandle 交给各 ViewModel。
 */
@Composable
fun RegistNav() {
    val navController = LocalNavController.current
    // Each route here must match what navigate is called with, argument segment included;
    // otherwise navigate fails to find a destination and throws.
    NavHost(navController = navController, startDestination = Screen.MyElders.route) {
        composable(Screen.LoginForPhone.route, content = loginForPhoneScreen)
        composable(Screen.LoginForCode.route) { entry ->
            // The code screen needs the phone number and countdown held by the phone screen's model.
            // Looked up once: after login pops both entries, this one still composes while it leaves.
            val phoneEntry = remember(entry) { navController.getBackStackEntry(Screen.LoginForPhone.route) }
            // hiltViewModel scoped to the phone entry returns that entry's existing model, so the
            // phone number and countdown set on the phone screen are visible here.
            LoginForCode(model = hiltViewModel(phoneEntry))
        }
        composable(Screen.MyElders.route, content = myEldersScreen)
        composable(Screen.Scanner.route, content = scannerScreen)
        composable(Screen.AddElder.route + "/{deviceId}", arg("deviceId"), content = addElderScreen)
        composable(Screen.AddRelByShare.route + "/{elderUserId}", arg("elderUserId"), content = addRelByShareScreen)
        composable(Screen.MyManagerElders.route + "/{deviceId}", arg("deviceId"), content = myManagerEldersScreen)
        composable(Screen.ElderDetail.route + "/{elderUserId}", arg("elderUserId"), content = elderDetailScreen)
        composable(Screen.RelSetting.route + "/{params}", arg("params"), content = relSettingScreen)
        composable(Screen.ElderSetting.route + "/{elderUserId}", arg("elderUserId"), content = elderSettingScreen)
    }
}
