/*
 * Decodes the navigation arguments for a relative's settings screen into observable state and runs
 * two server actions against the elder and relative ids they carry: removing the relative and
 * granting or revoking manager rights. Both actions follow the same order. They mark the API state
 * busy, await the call, clear the busy state with the response code, then show either a success
 * toast or the server's message. Their error callbacks show the supplied message and clear the
 * busy state without a code. A local flag tracks whether the delete confirmation dialog is shown.
 */
package com.velbezo.companion.viewModel

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import com.velbezo.companion.components.InfoToast
import com.velbezo.companion.extends_.launch
import com.velbezo.companion.navigation.RelSettingParams
import com.velbezo.network.ApiService
import com.velbezo.network.model.DeleteRelativeByManagerRequest
import com.velbezo.network.model.SetRelManagerRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

@HiltViewModel
class RelSettingViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
) : BaseViewModel() {
    /**
     * The screen cannot open without a "params" argument; if it is missing, `!!` throws a
     * NullPointerException while the view model is being constructed.
     */
    private val _params: String = savedStateHandle.get<String>("params")!!

    /**
     * Decoded once at construction, so malformed JSON fails here with a serialization exception
     * rather than later during a call.
     */
    val params = mutableStateOf(
        Json.decodeFromString<RelSettingParams>(_params)
    )

    private val showDeleteDialogState = mutableStateOf(false)

    private fun setShowDeleteDialog(showDeleteDialog: Boolean) {
        showDeleteDialogState.value = showDeleteDialog
    }

    fun getShowDeleteDialog() = showDeleteDialogState.value
    fun updateShowDeleteDialog(showDeleteDialog: Boolean) = setShowDeleteDialog(showDeleteDialog)

    /**
     * Only a successful delete closes the confirmation dialog; on failure it stays open so the
     * user can retry.
     */
    fun deleteRelative(context: Context) = launch({
        setApiState(true)
        val response = ApiService.userService.deleteRelativeByManager(
            DeleteRelativeByManagerRequest(
                params.value.elderUserId,
                params.value.relUserId
            )
        )
        // Busy state is cleared before branching, so the toast appears after the loading indicator
        // stops in both outcomes.
        setApiState(false, response.code)
        if (response.success) {
            updateShowDeleteDialog(false)
            InfoToast.makeText(context, "亲友删除成功")
        } else {
            InfoToast.makeText(context, response.message)
        }
    }, { e, message ->
        InfoToast.makeText(context, message)
        setApiState(false)
    })

    fun setRelManager(context: Context, isAdmin: Boolean, success: () -> Unit) = launch({
        setApiState(true)
        // Captured once so the request and the local admin update use the same elder id.
        val elderId = params.value.elderUserId
        val response = ApiService.userService.setRelManager(
            SetRelManagerRequest(
                elderId, params.value.relUserId, isAdmin
            )
        )
        setApiState(false, response.code)
        if (response.success) {
            // The caller's callback runs before the shared admin flag is updated.
            success()
            // set admin
            GlobalShare.updateIsAdmin(elderId, isAdmin)
            InfoToast.makeText(context, "管理员修改成功")
        } else {
            InfoToast.makeText(context, response.message)
        }
    }, { e, message ->
        InfoToast.makeText(context, message)
        setApiState(false)
    })
}
