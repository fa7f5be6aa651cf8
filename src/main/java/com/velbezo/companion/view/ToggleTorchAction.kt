/*
 * Adapts the view model's torch toggle into a plain no-argument click callback.
 */
package com.velbezo.companion.view

import com.velbezo.companion.viewModel.ScannerViewModel

/** 切换手电筒。 */
class ToggleTorchAction(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleTorch()
    }
}
