package com.velbezo.companion.view

import androidx.navigation.NavOptionsBuilder

import com.velbezo.companion.navigation.Screen

object ScannerReplacedByAddRelByShare : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // Same options as ScannerReplacedByElderDetail: the scanner entry is removed, not kept
        // below.
        builder.popUpTo(Screen.Scanner.route) { inclusive = true }
    }
}
