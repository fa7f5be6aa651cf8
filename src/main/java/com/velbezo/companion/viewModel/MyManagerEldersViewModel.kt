/*
 * Backs a screen that lists the elders managed by the current user and binds one of them to a
 * device whose id comes from the saved navigation arguments. getElderList fills a StateFlow for a
 * swipe-refresh list, either replacing or appending rows. updateSelectedUserId toggles one chosen
 * elder, which elderBindDevice then sends with the device id. A successful bind raises a flag the
 * UI reads to show a dialog, and failures are shown as toasts.
 */
package com.velbezo.companion.viewModel

import android.app.Application
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import com.velbezo.companion.components.InfoToast
import com.velbezo.companion.extends_.launch
import com.velbezo.network.ApiService
import com.velbezo.network.model.ElderBindDeviceRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class MyManagerEldersViewModel @Inject constructor(savedStateHandle: SavedStateHandle, private val application: Application ): BaseViewModel() {
    /**
     * Read under the key "deviceId". It is null when the argument is absent, and binding is then
     * skipped.
     */
    private val _deviceId = savedStateHandle.get<String>("deviceId")
    val deviceId: MutableState<String?> = mutableStateOf(_deviceId)
    var selectedUserId by mutableStateOf("")
        private set
    var showSuccessDialog by mutableStateOf(false)
        private set
    private val _swipeRefreshState = MutableStateFlow(ManagerElderListSwipeRefreshState(data = emptyList()))
    val swipeRefreshState: StateFlow<ManagerElderListSwipeRefreshState> = _swipeRefreshState.asStateFlow()
    /**
     * Cleared on refresh and set to the elderUserId of the last row after each successful
     * non-empty load.
     */
    private var firstid: String? = ""
    private var count = 20

    fun updateSelectedUserId(value: String)
    {
        // A second tap on the same elder clears the selection. For example, "a" then "a" gives "",
        // while "a" then "b" gives "b".
        if (selectedUserId == value)
        {
            selectedUserId = ""
        }
        else
        {
            selectedUserId = value
        }

    }

    fun updateShowSuccessDialog(value:Boolean)
    {
        showSuccessDialog = value
    }

    fun getElderList(isRefresh:Boolean)
    {
        launch({
            if(isRefresh)
            {
                firstid = ""
            }
            // Loading starts before the request, and every outcome below sets isLoading back to
            // false.
            _swipeRefreshState.update { it.copy(isLoading = true) }
            val response =  ApiService.userService.getManagedElders()
            setApiState(code = response.code)
            if(response.success)
            {
                if(isRefresh)
                {
                    _swipeRefreshState.update { it.copy(isLoading = false, refreshSuccess = true, data = response.data) }
                }
                else
                {
                    // Load-more appends the new rows to a copy of the current list. If the current
                    // data is null, it stays null.
                    _swipeRefreshState.update { it.copy(isLoading = false, loadMoreSuccess = true, data = _swipeRefreshState.value.data?.toMutableList()?.apply {
                        addAll(response.data!!)
                    }) }
                }
                val elderList = response.data
                if (elderList != null && elderList.isNotEmpty()) {
                    firstid = elderList.last().elderUserId
                }
            }
            else
            {
                InfoToast.makeText(application.applicationContext,response.message)
                // A failed response clears both success flags, so the UI can end either a refresh
                // or a load-more.
                _swipeRefreshState.update { it.copy(isLoading = false, refreshSuccess = false, loadMoreSuccess = false) }
            }
        },{ throwable, message ->
            InfoToast.makeText(application.applicationContext,message)
            _swipeRefreshState.update { it.copy(isLoading = false, refreshSuccess = false, loadMoreSuccess = false) }
        })
    }

    fun elderBindDevice(context: Context)
    {
        launch({
            // Without a selected elder or a device id, no request is sent and the busy state is
            // never set.
            if(selectedUserId.isEmpty()) return@launch
            if(deviceId.value.isNullOrEmpty()) return@launch
            setApiState(true)
            val response = ApiService.userService.elderBindDevice(ElderBindDeviceRequest(elderUserId = selectedUserId, deviceId = deviceId.value!!))
            setApiState(false,response.code)
            if(response.success)
            {
                // Stays true until updateShowSuccessDialog(false) is called.
                updateShowSuccessDialog(true)
            }
            else
            {
                InfoToast.makeText(context,response.message)
            }
        },{throwable, message ->
            InfoToast.makeText(context,message)
            // Clears the busy state that setApiState(true) set when the request threw.
            setApiState(false)
        })
    }
}
