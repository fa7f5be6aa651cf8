/*
 * Invoking it marks the bound elder's user id as selected in the view model, so it works as a
 * no-argument handler.
 */
package com.velbezo.companion.view

import com.velbezo.companion.viewModel.MyManagerEldersViewModel
import com.velbezo.network.model.Elder

class SelectElderAction(private val viewModel: MyManagerEldersViewModel, private val elder: Elder) : () -> Unit {
    override fun invoke() {
        viewModel.updateSelectedUserId(elder.elderUserId)
    }

}
