/*
 * Dismisses the share dialog by setting its show flag to false in the detail view model.
 */
package com.velbezo.companion.view

import com.velbezo.companion.viewModel.ElderDetailViewModel

private class ShareDismissAction(
    private val viewModel: ElderDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.updateShowShareDialog(false)
    }
}
