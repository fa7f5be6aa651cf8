/*
 * Runs a three-step wizard that links the current user as a relative of an existing elder, whose
 * id comes from navigation arguments. It collects how the user addresses the elder, how the elder
 * addresses the user, and the user's avatar. onNextAndSubmit checks the current step's field and
 * then advances. At the last step it sends addRelative. onBack walks back through the steps and
 * pops the screen from the first one.
 */
package com.velbezo.companion.viewModel

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavController
import com.velbezo.companion.components.InfoToast
import com.velbezo.companion.extends_.launch
import com.velbezo.network.ApiService
import com.velbezo.network.model.AddRelativeRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AddRelByShareViewModel @Inject constructor(savedStateHandle: SavedStateHandle) : BaseViewModel() {

    /**
     * Read from the saved-state key elderUserId and null when the key is absent. The final request
     * takes its value with !!.
     */
    private val _elderUserId: String? = savedStateHandle.get<String>("elderUserId")

    val elderUserId: MutableState<String?> = mutableStateOf(_elderUserId)

    /**
     * Starts at ElderNickName, the first of AddRelStep's three entries.
     */
    var step by mutableStateOf(AddRelStep.ElderNickName)
        private set

    fun updateStep(value: AddRelStep) {
        step = value
    }

    var elderNickName by mutableStateOf("")
        private set

    fun updateElderNickName(value: String) {
        elderNickName = value
    }

    var relNickName by mutableStateOf("")
        private set

    fun updateRelNickName(value: String) {
        relNickName = value
    }

    var relAvatar by mutableStateOf("")
        private set

    fun updateRelAvatar(value: String) {
        relAvatar = value
    }

    var showSuccessDialog by mutableStateOf(false)
        private set

    fun updateShowSuccessDialog(value: Boolean) {
        showSuccessDialog = value
    }

    /**
     * Each call checks only the field for the current step. An empty value shows a toast and
     * returns from launch without changing the step. A non-empty value moves one step forward. For
     * example, with relNickName equal to "" at RelNickName, the step stays put.
     */
    fun onNextAndSubmit(context: Context) {
        launch({
            when (step) {
                AddRelStep.ElderNickName -> {
                    if (elderNickName.isNullOrEmpty()) {
                        InfoToast.makeText(context, "我怎么称呼老人不能为空")
                        return@launch
                    }
                    updateStep(AddRelStep.RelNickName)
                }

                AddRelStep.RelNickName -> {
                    if (relNickName.isNullOrEmpty()) {
                        InfoToast.makeText(context, "老人怎么称呼我不能为空")
                        return@launch
                    }
                    updateStep(AddRelStep.RelAvatar)
                }

                AddRelStep.RelAvatar -> {
                    if (relAvatar.isNullOrEmpty()) {
                        InfoToast.makeText(context, "我给老人看的头像不能为空")
                        return@launch
                    }
                    // Marks the API busy before the request, so the UI can block repeated taps
                    // while it waits.
                    setApiState(true)
                    // Sends elderUserId, the name the user gives the elder as elderNickName, the
                    // name the elder gives the user as nickName, and relAvatar as avatar.
                    val response = ApiService.userService.addRelative(
                        AddRelativeRequest(
                            elderUserId = elderUserId.value!!,
                            elderNickName = elderNickName,
                            nickName = relNickName,
                            avatar = relAvatar,
                        )
                    )
                    // A successful response only raises the success dialog. A failed one shows the
                    // server message, and the step stays RelAvatar either way.
                    if (response.success) {
                        updateShowSuccessDialog(true)
                    } else {
                        InfoToast.makeText(context, response.message)
                    }
                    // Clears the busy state and passes the response code, whether or not the
                    // request succeeded.
                    setApiState(false, response.code)
                }
            }
        }, { _, message ->
            setApiState(false)
            // Error path of launch: it clears the busy state without a code and shows the message
            // it receives.
            InfoToast.makeText(context, message)
        })
    }

    /**
     * Covers all three AddRelStep values. At ElderNickName the back press leaves the screen, and
     * otherwise it goes back one step.
     */
    fun onBack(navController: NavController) {

        when (step) {
            AddRelStep.ElderNickName -> navController.popBackStack()
            AddRelStep.RelNickName -> updateStep(AddRelStep.ElderNickName)
            AddRelStep.RelAvatar -> updateStep(AddRelStep.RelNickName)
        }
    }
}
