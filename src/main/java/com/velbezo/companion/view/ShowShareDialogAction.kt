package com.velbezo.companion.view

import com.velbezo.companion.viewModel.ElderDetailViewModel

internal class ShowShareDialogAction(
    private val viewModel: ElderDetailViewModel,
) : Function0<Unit> {
    /**
     * Only raises the share dialog flag; the dialog itself handles closing.
     */
    override fun invoke() {
        viewModel.updateShowShareDialog(true)
    }
}
