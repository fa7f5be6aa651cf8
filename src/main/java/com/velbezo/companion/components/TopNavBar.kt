/*
 * Draws a 74dp top bar with a centred title, an optional back arrow at the start edge and an
 * optional trailing slot. The back tap hands the NavHostController from LocalNavController to the
 * caller's onBack, or pops the back stack itself when there is none. Trailing content runs in the
 * outer Box's scope, so callers place it with BoxScope alignment.
 */
package com.velbezo.companion.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.velbezo.companion.R
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.navigation.LocalNavController

@Composable
fun TopNavBar(
    modifier: Modifier = Modifier,
    title: String,
    withNav: Boolean = true,
    onBack: ((NavHostController) -> Unit)? = null,
    contentRight: (@Composable BoxScope.() -> Unit)? = null,
) {
    // This is read during composition, and the click lambda below captures the value.
    val navController = LocalNavController.current
    // The height comes before statusBarsPadding, so the status bar inset is taken out of the 74dp
    // rather than added to it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(74.dp)
            .statusBarsPadding(),
        contentAlignment = Alignment.Center
    ) {
        if (withNav) {
            // Because invoke returns Unit, which is never null, the pop runs only when onBack is
            // null and never in addition to it.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxHeight()
                    .padding(start = 16.dp, end = 16.dp)
                    .clickableNoRipple {
                        // Without a custom back handler, pop the navigation back stack
                        onBack?.invoke(navController) ?: navController.popBackStack()
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.icon_arrow_left),
                    contentDescription = "返回",
                    modifier = Modifier.size(24.dp)
                )
            }
        }

        // The title is centred against the whole bar width, so it stays put whether or not withNav
        // shows the arrow.
        Text(
            text = title,
            style = TextStyle(
                fontSize = 16.sp,
                fontWeight = FontWeight(500),
                color = Color(0xFF000000),
                textAlign = TextAlign.Center,
            )
        )
        // This is called with the Box as receiver so the content can align itself, for example
        // with Alignment.CenterEnd.
        contentRight?.invoke(this)
    }
}
