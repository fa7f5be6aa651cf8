/*
 * Shows a modal bottom sheet driven by a shared ButtonBottomSheetState. The caller's button gets
 * an onShow lambda that sets visible and optionally runs a callback with the state. While visible
 * is true, the sheet is composed and its content gets onHide. A dismiss request or a tap on the
 * sheet clears visible at once, while onHide first animates the sheet away.
 */
package com.velbezo.companion.components.dialog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape

import com.velbezo.companion.extends_.clickableNoRipple

import kotlinx.coroutines.launch

@Composable
fun rememberButtonBottomSheetState(): ButtonBottomSheetState {
    return remember {
        ButtonBottomSheetState()
    }
}

/**
 * @param button 带ButtonBottomSheetState状态的按钮。它通常提供允许用户打开BottomSheet的按钮。
 * 当提供的onShow lambda被调用时，底边工作表将显示。
 * 这意味着，您还可以有多个业务按钮提供onShow，它们各自在点击时显示底片。
 * @param content 底部表单的内容。它通常显示一些说明或提供额外的选择/功能。
 * 当用户需要关闭底片时，应该调用onHide lambda。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
 fun ButtonBottomSheet(
    modifier: Modifier = Modifier,
    sheetShape: Shape = RectangleShape,
    state: ButtonBottomSheetState = rememberButtonBottomSheetState(),
    button: @Composable (onShow: (((ButtonBottomSheetState) -> Unit)?) -> Unit) -> Unit,
    content: @Composable ColumnScope.(onHide: () -> Unit) -> Unit
) {
    val scope = rememberCoroutineScope()
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    // Remembered with state as the key, so button receives the same onShow instance across
    // recompositions while the state object stays the same.
    val onShow: (((ButtonBottomSheetState) -> Unit)?) -> Unit = remember(state) {
        { callback: ((ButtonBottomSheetState) -> Unit)? ->
            state.visible = true
            callback?.invoke(state)
        }
    }
    button(onShow)
    if (state.visible) {
        ModalBottomSheet(
            onDismissRequest = remember(state) { { state.visible = false } },
            modifier = modifier
                .fillMaxWidth()
                .clickableNoRipple { state.visible = false },
            sheetState = bottomSheetState,
            shape = sheetShape,
            dragHandle = null,
            content = {
                val onHide: () -> Unit = {
                    scope.launch {
                        bottomSheetState.hide()
                    }.invokeOnCompletion {
                        // Runs after hide() finishes or is cancelled, so the sheet leaves
                        // composition only once its slide-out has ended or stopped.
                        state.visible = false
                    }
                }
                content(onHide)
            }
        )
    }
}
