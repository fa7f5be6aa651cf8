/*
 * Lists the app's navigation destinations as a closed set of singleton objects, each carrying one
 * fixed route string.
 */
package com.velbezo.companion.navigation

/**
 * Because the class is sealed, all ten subtypes are declared here, so a when over Screen can cover
 * every case without an else branch.
 */
sealed class Screen(val route: String) {
    object LoginForPhone : Screen("login_phone")
    object LoginForCode : Screen("login_code")
    object MyElders : Screen("my_elders")
    object Scanner : Screen("scanner")
    object AddElder : Screen("add_elder")
    object AddRelByShare : Screen("add_rel_by_share")
    object MyManagerElders : Screen("my_manager_elders")
    object ElderDetail : Screen("elder_detail")
    object RelSetting : Screen("rel_setting")
    object ElderSetting : Screen("elder_setting")
}
