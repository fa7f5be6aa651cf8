/*
 * Shows the guide dialog by telling the view model to set its flag to true.
 */
package com.velbezo.companion.view

import com.velbezo.companion.viewModel.MyEldersViewModel

internal class OpenGuideDialogAction(
    private val viewModel: MyEldersViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.updateShowGuideDialog(true)
    }
}
