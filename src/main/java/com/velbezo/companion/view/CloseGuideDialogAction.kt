/*
 * Hides the guide dialog by telling the view model to set its flag to false.
 */
package com.velbezo.companion.view

import com.velbezo.companion.viewModel.MyEldersViewModel

internal class CloseGuideDialogAction(
    private val viewModel: MyEldersViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.updateShowGuideDialog(false)
    }
}
