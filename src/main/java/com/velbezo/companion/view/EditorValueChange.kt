/*
 * Passes each new text from the editor field to the view model as the editor value.
 */
package com.velbezo.companion.view

import com.velbezo.companion.viewModel.ElderSettingViewModel

internal class EditorValueChange(private val viewModel: ElderSettingViewModel) : (String) -> Unit {
    override fun invoke(newValue: String) {
        viewModel.updateEditorValue(newValue)
    }
}
