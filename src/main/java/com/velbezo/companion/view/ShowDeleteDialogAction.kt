package com.velbezo.companion.view

import com.velbezo.companion.viewModel.ElderDetailViewModel

internal class ShowDeleteDialogAction(
    private val viewModel: ElderDetailViewModel,
) : Function0<Unit> {
    /**
     * Only asks for confirmation; deleting is left to the delete sheet.
     */
    override fun invoke() {
        viewModel.updateShowDeleteDialog(true)
    }
}
