/*
 * Same flow as EditElderNickNameAction, but for the relative's nickname: set the type, then the
 * value, then show the dialog.
 */
package com.velbezo.companion.view

import androidx.compose.runtime.State
import com.velbezo.companion.viewModel.EditorDetailType
import com.velbezo.companion.viewModel.ElderDetailViewModel
import com.velbezo.network.model.Elder

internal class EditRelNickNameAction(
    private val viewModel: ElderDetailViewModel,
    private val elder: State<Elder>,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.updateEditorType(EditorDetailType.RelNickName)
        // elder.value is read when the callback runs, not when it is built.
        viewModel.updateEditorValue(elder.value.relNickName)
        viewModel.updateShowEditDialog(true)
    }
}
