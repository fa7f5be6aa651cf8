/*
 * Callback that saves the edited relative and then closes the edit dialog.
 */
package com.velbezo.companion.view

import android.content.Context
import com.velbezo.companion.viewModel.ElderDetailViewModel

private class ModifyRelativeAction(
    private val viewModel: ElderDetailViewModel,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.modifyRelative(context)
        // The dialog flag is cleared as soon as modifyRelative returns.
        viewModel.updateShowEditDialog(false)
    }
}
