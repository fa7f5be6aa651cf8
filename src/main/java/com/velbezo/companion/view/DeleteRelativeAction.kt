/*
 * Wraps relative deletion as a no-argument callback. RelSettingDeleteConfirmClick builds one and
 * runs it at once, so deletion starts immediately with the given context.
 */
package com.velbezo.companion.view

import android.content.Context
import com.velbezo.companion.viewModel.RelSettingViewModel

internal class DeleteRelativeAction(
    private val viewModel: RelSettingViewModel,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteRelative(context)
    }
}

/** 确定删除：删除当前亲友。 */
internal fun RelSettingDeleteConfirmClick(model: RelSettingViewModel, context: Context) =
    DeleteRelativeAction(model, context)()
