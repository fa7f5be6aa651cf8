/*
 * Runs a five-step wizard that collects an elder's name and avatar, how the user and the elder
 * address each other, and the user's avatar, then creates the elder for the device taken from
 * navigation arguments. Each Compose-observable field has a private setter and an update method.
 * onNextAndSubmit checks only the field for the current step and moves forward one step. At the
 * last step it sends all five values in one request. onBack moves back one step, and leaves the
 * screen from the first step.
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
import com.velbezo.network.model.CreateElderByManagerRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AddElderViewModel @Inject constructor(savedStateHandle: SavedStateHandle) : BaseViewModel() {

    /**
     * Read once from the saved-state key deviceId and null when the key is absent.
     */
    private val _deviceId: String? = savedStateHandle.get<String>("deviceId")

    val deviceId: MutableState<String?> = mutableStateOf(_deviceId)

    /**
     * The UI shows the screen for this step. Only updateStep, onNextAndSubmit and onBack change
     * it.
     */
    var step by mutableStateOf(AddElderStep.ElderName)
        private set

    fun updateStep(value: AddElderStep) {
        step = value
    }

    var elderName by mutableStateOf("")
        private set

    fun updateElderName(value: String) {
        elderName = value
    }

    var elderAvatar by mutableStateOf("")
        private set

    fun updateElderAvatar(value: String) {
        elderAvatar = value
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
     * Runs inside launch. Failures go to the second lambda, which receives a message. If the
     * current step's field is empty, a toast appears and the step stays the same. For example, at
     * ElderAvatar with elderAvatar equal to "", the step stays ElderAvatar. Otherwise the step
     * moves to the next enum entry.
     */
    fun onNextAndSubmit(context: Context) {
        launch({
            when (step) {
                AddElderStep.ElderName -> {
                    // The fields are non-null Strings, so this is the same as isEmpty. A value of
                    // only spaces passes.
                    if (elderName.isNullOrEmpty()) {
                        InfoToast.makeText(context, "老人姓名不能为空")
                        return@launch
                    }
                    updateStep(AddElderStep.ElderAvatar)
                }

                AddElderStep.ElderAvatar -> {
                    if (elderAvatar.isNullOrEmpty()) {
                        InfoToast.makeText(context, "老人头像不能为空")
                        return@launch
                    }
                    updateStep(AddElderStep.ElderNickName)
                }

                AddElderStep.ElderNickName -> {
                    if (elderNickName.isNullOrEmpty()) {
                        InfoToast.makeText(context, "我怎么称呼老人不能为空")
                        return@launch
                    }
                    updateStep(AddElderStep.RelNickName)
                }

                AddElderStep.RelNickName -> {
                    if (relNickName.isNullOrEmpty()) {
                        InfoToast.makeText(context, "老人怎么称呼我不能为空")
                        return@launch
                    }
                    updateStep(AddElderStep.RelAvatar)
                }

                AddElderStep.RelAvatar -> {
                    if (relAvatar.isNullOrEmpty()) {
                        InfoToast.makeText(context, "我给老人看的头像不能为空")
                        return@launch
                    }
                    setApiState(true)
                    // Maps the fields to the request: elderName goes to rel, elderAvatar to pic,
                    // elderNickName to prv, relNickName to fRel and relAvatar to fPic.
                    val response = ApiService.userService.createElderByManager(
                        CreateElderByManagerRequest(
                            rel = elderName,
                            pic = elderAvatar,
                            prv = elderNickName,
                            fRel = relNickName,
                            fPic = relAvatar,
                            deviceId = deviceId.value!!
                        )
                    )
                    // On success the step stays at RelAvatar and only the dialog flag changes. On
                    // failure the toast shows the server's message.
                    if (response.success) {
                        updateShowSuccessDialog(true)
                    } else {
                        InfoToast.makeText(context, response.message)
                    }
                    setApiState(false, response.code)
                }
            }
        }, { _, message ->
            setApiState(false)
            // Clears the API state without a response code, so any busy indicator tied to it ends,
            // then shows the failure message.
            InfoToast.makeText(context, message)
        })
    }

    /**
     * Mirrors onNextAndSubmit in reverse. The field values are kept, so moving forward again shows
     * the earlier input.
     */
    fun onBack(navController: NavController) {

        when (step) {
            AddElderStep.ElderName -> navController.popBackStack()
            AddElderStep.ElderAvatar -> updateStep(AddElderStep.ElderName)
            AddElderStep.ElderNickName -> updateStep(AddElderStep.ElderAvatar)
            AddElderStep.RelNickName -> updateStep(AddElderStep.ElderNickName)
            AddElderStep.RelAvatar -> updateStep(AddElderStep.RelNickName)
        }
    }
}
