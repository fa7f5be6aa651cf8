package com.velbezo.companion

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.compose.rememberNavController
import com.velbezo.companion.navigation.RegistNav
import com.velbezo.companion.navigation.LocalNavController

/**
 * MainActivity 的可组合内容：提供导航控制器并显示导航图。
 */
internal object ComposableSingletonsMainActivity {
    val navGraph: @Composable () -> Unit = {
        RegistNav()
    }

    /**
     * rememberNavController keeps one controller across recompositions; providing it before
     * RegistNav composes lets LocalNavController resolve inside the graph.
     */
    val content: @Composable () -> Unit = {
        val navController=rememberNavController()
        CompositionLocalProvider(LocalNavController provides navController) {
            navGraph()
        }
    }
}
