/*
 * Text-change callback that pushes every edited string straight into the view model as the editor
 * value.
 */
package com.velbezo.companion.view

import com.velbezo.companion.viewModel.ElderDetailViewModel

private class EditorValueChangeAction(
    private val viewModel: ElderDetailViewModel,
) : Function1<String, Unit> {
    override fun invoke(newValue: String) {
        viewModel.updateEditorValue(newValue)
    }
}
