/*
 * Opens the elder-name editor: sets the editor type, fills it with the elder's current name, then
 * shows the dialog.
 */
package com.velbezo.companion.view

import androidx.compose.runtime.State

import com.velbezo.companion.viewModel.EditorSettingType
import com.velbezo.companion.viewModel.ElderSettingViewModel
import com.velbezo.network.model.Elder

internal class ElderNameEditAction(
    private val viewModel: ElderSettingViewModel,
    private val elder: State<Elder>,
) : () -> Unit {
    override fun invoke() {
        viewModel.updateEditorType(EditorSettingType.ElderName)
        viewModel.updateEditorValue(elder.value.elderName)
        // The dialog is shown last, so it opens with the type and value already set.
        viewModel.updateShowEditDialog(true)
    }
}
