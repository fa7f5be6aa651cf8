/*
 * Navigation options that pop the scanner entry inclusively, so the next destination replaces it
 * on the back stack.
 */
package com.velbezo.companion.view

import androidx.navigation.NavOptionsBuilder

import com.velbezo.companion.navigation.Screen

object ScannerReplacedByElderDetail : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(Screen.Scanner.route) { inclusive = true }
    }
}
