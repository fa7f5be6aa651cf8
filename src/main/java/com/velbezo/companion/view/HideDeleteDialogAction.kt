/*
 * Callback that sets the view model's delete-dialog flag to false. RelSettingDeleteCancelClick
 * creates one and runs it at once.
 */
package com.velbezo.companion.view

import com.velbezo.companion.viewModel.RelSettingViewModel

internal class HideDeleteDialogAction(
    private val viewModel: RelSettingViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.updateShowDeleteDialog(false)
    }
}

/** 关闭：不删除，只关闭删除确认。 */
internal fun RelSettingDeleteCancelClick(model: RelSettingViewModel) = HideDeleteDialogAction(model)()
