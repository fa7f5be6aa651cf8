/*
 * Renders the settings entry of the elder detail top bar. For an admin elder it shows a 24 dp
 * settings icon, centred in a full-height tap area aligned to the end of the bar, and tapping it
 * navigates to the elder settings screen. For anyone else it draws nothing. invoke is not an
 * operator and takes its BoxScope as a plain argument, so callers pass in their own receiver.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.velbezo.companion.R
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.network.model.Elder

internal class SettingIconContent(
    private val elder: State<Elder>,
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    // The settings entry is only shown to admins.
    @Composable
    fun invoke(box: BoxScope) {
        if (elder.value.isAdmin) {
            // align exists only inside BoxScope, hence with(box). The tap area spans the bar's
            // height, has 16 dp of padding on each side and shows no ripple.
            Box(modifier = with(box) { modifier.align(Alignment.CenterEnd) }
                    .fillMaxHeight()
                    .padding(start = 16.dp, end = 16.dp)
                    .clickableNoRipple(
                        onClick = OpenElderSettingAction(navController, elder)
                    ), contentAlignment = Alignment.Center) {
                Image(painter = painterResource(R.drawable.icon_setting),
                    contentDescription = "设置",
                    modifier = modifier.size(24.dp),
                )
            }
        }
    }
}
