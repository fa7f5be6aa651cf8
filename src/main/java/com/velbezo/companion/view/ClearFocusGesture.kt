/*
 * Pointer-input block that clears focus whenever a tap lands inside its region.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ClearFocusGesture(
    private val focusManager: FocusManager,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // detectTapGestures suspends for as long as the scope lives and calls ClearFocusOnTap once
        // per tap.
        scope.detectTapGestures(onTap = ClearFocusOnTap(focusManager))
    }
}
