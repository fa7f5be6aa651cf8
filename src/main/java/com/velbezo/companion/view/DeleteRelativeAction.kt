package com.velbezo.companion.view

import android.content.Context
import com.velbezo.companion.viewModel.ElderDetailViewModel

/**
 * Holds the context so deleteRelative receives it when the action runs.
 */
private class DeleteRelativeAction(
    private val viewModel: ElderDetailViewModel,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteRelative(context)
    }
}
