/*
 * Confirms the edit dialog: saves the edited elder through the view model with the given context,
 * then hides the dialog.
 */
package com.velbezo.companion.view

import android.content.Context

import com.velbezo.companion.viewModel.ElderSettingViewModel

internal class EditorConfirmAction(
    private val viewModel: ElderSettingViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        viewModel.modifyElder(context)
        viewModel.updateShowEditDialog(false)
    }
}
