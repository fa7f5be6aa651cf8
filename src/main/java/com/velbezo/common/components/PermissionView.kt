/*
 * Shows content only once one runtime permission is granted. The grant check runs once, on first
 * composition, and a LaunchedEffect keyed on Unit requests the permission at that point only if it
 * is missing. The launcher result sets granted and denied together. Those two flags choose between
 * the content, the clickable rationale, or an empty screen while the system request is still open.
 */
package com.velbezo.common.components

import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/**
 * 申请权限：已授权时直接显示 content；否则先申请，被拒后显示 rationale，点击它调用 onRationale 并再次申请。
 */
@Composable
fun PermissionView(
    permission: String,
    rationale: String,
    onRationale: () -> Unit,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // Remembered without a key, so the check is not repeated while this stays composed; after the
    // first composition only the launcher result changes it.
    var granted by remember {
        mutableStateOf(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
    }
    var denied by remember { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        granted = it
        denied = !it
    }
    LaunchedEffect(Unit) {
        if (!granted) launcher.launch(permission)
    }
    if (granted) {
        content()
    } else if (denied) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(rationale, Modifier.clickable {
                onRationale()
                launcher.launch(permission)
            })
        }
    }
}
