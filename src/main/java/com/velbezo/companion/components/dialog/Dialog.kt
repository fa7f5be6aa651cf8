/*
 * Shows modal dialogs whose content sits in a full-screen box, with BottomDialog pinning it to the
 * bottom edge and CustomerDialog handling any alignment. Every close path, whether back press, a
 * platform dismiss request or a backdrop tap, goes through the one onDismiss callback.
 */
package com.velbezo.companion.components.dialog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.velbezo.companion.extends_.clickableNoRipple

@Composable
fun BottomDialog(show: Boolean = false, onDismiss: () -> Unit, content: @Composable BoxScope.() -> Unit) {
    // The dialog stays in composition only while show is true, so onDismiss must set show to false
    // or the dialog remains open.
    if (show) {
        CustomerDialog(onDismiss = onDismiss, contentAlignment = Alignment.BottomCenter, content = content)
    }
}

@Composable
fun CustomerDialog(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    contentAlignment: Alignment = Alignment.Center,
    content: @Composable BoxScope.() -> Unit
) {
    // Turning off the platform default width lets the box cover the whole window rather than a
    // width-limited panel.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            usePlatformDefaultWidth = false,
        )
    ) {
        // Tapping anywhere on the full-screen backdrop dismisses the dialog
        Box(
            modifier
                .fillMaxSize()
                .clickableNoRipple(onClick = remember(onDismiss) { { onDismiss() } }),
            contentAlignment = contentAlignment,
            propagateMinConstraints = false,
            content = content
        )
    }
}
