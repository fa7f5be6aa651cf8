/*
 * A shared callback that does nothing when invoked.
 */
package com.velbezo.companion.view

internal object GuideDownloadBottomSheetNoOp : () -> Unit {
    override fun invoke() = Unit
}
