package com.velbezo.companion.view

import com.velbezo.companion.viewModel.ElderDetailViewModel

/**
 * Closes the delete confirmation without deleting, by clearing the show flag.
 */
private class HideDeleteDialogAction(
    private val viewModel: ElderDetailViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.updateShowDeleteDialog(false)
    }
}
