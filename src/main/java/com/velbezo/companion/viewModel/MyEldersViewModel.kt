/*
 * Drives a screen listing the signed-in user's elders and the session behind it. On creation it
 * starts the messaging client and call kit, but only when a user id is stored. Each getElderList
 * call raises isLoading, fetches the elders into GlobalShare, and then either sets the success
 * flag for that kind of load or runs endLoadAsFailed. authLogout calls the logout endpoint, blanks
 * stored credentials, empties GlobalShare's elders and returns to phone login.
 */
package com.velbezo.companion.viewModel

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavController
import com.netease.nimlib.sdk.NIMClient
import com.velbezo.companion.components.InfoToast
import com.velbezo.companion.extends_.launch
import com.velbezo.companion.navigation.Screen
import com.velbezo.companion.utils.doLogin
import com.velbezo.companion.utils.initCallKit
import com.velbezo.companion.utils.loginInfo
import com.velbezo.companion.utils.options
import com.velbezo.network.ApiService
import com.velbezo.network.utils.EasyDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class MyEldersViewModel @Inject constructor(private val application: Application) : BaseViewModel() {
    /**
     * Kept as Compose state, so composables reading showGuideDialog recompose when it changes.
     */
    private val _showGuideDialog = mutableStateOf(false)
    val showGuideDialog get() = _showGuideDialog.value

    private fun updateShowGuideDialogInternal(value: Boolean) {
        _showGuideDialog.value = value
    }

    fun updateShowGuideDialog(value: Boolean) {
        updateShowGuideDialogInternal(value)
    }

    private val _swipeRefreshState = MutableStateFlow(ElderListSwipeRefreshState())
    val swipeRefreshState: StateFlow<ElderListSwipeRefreshState> = _swipeRefreshState.asStateFlow()

    /**
     * Runs once per ViewModel instance; with an empty or missing user id none of the messaging or
     * call setup runs.
     */
    init {
        val token = EasyDataStore.getData("nim-token", "")
        val myId =EasyDataStore.getData("user-id", "")

        if(!myId.isNullOrEmpty()){
            NIMClient.init(this.application.applicationContext, loginInfo(), options())
            doLogin(myId, token)
            initCallKit(this.application.applicationContext, myId)
        }

    }

    var firstid: String? = "";
    private var count = 20

    /**
     * isRefresh picks which flag is set on success and whether GlobalShare's elders are replaced
     * (true) or appended to (false).
     */
    fun getElderList(isRefresh:Boolean) {
        launch({
            if (isRefresh){
                firstid = ""
            }
            // isLoading is raised before the request so the indicator shows while waiting; earlier
            // success flags are left as they were until the result arrives.
            _swipeRefreshState.update { currentState ->
                currentState.copy(
                    isLoading = true
                )
            }

            val response = ApiService.userService.getMyElders()

            setApiState(false, response.code)

            if (response.success) {
                if(isRefresh){
                    // Clearing before adding makes a refresh replace the shared list rather than
                    // grow it, e.g. 3 cached elders and 5 returned leave 5.
                    GlobalShare.clearElders()
                    GlobalShare.addElders(response.data!!)
                    _swipeRefreshState.update { currentState ->
                        currentState.copy(
                            isLoading = false,
                            refreshSuccess = true
                        )
                    }
                }
                else{
                    GlobalShare.addElders(response.data!!)
                    _swipeRefreshState.update { currentState ->
                        currentState.copy(
                            isLoading = false,
                            loadMoreSuccess = true
                        )
                    }
                }

                // Remembers the id of the last elder returned; an empty list leaves firstid
                // unchanged.
                if(response.data!=null && response.data.isNotEmpty()){
                    firstid = response.data.last().elderUserId
                }
            } else {
                // A failure with code 101 skips the toast but still ends the load as failed.
                if (response.code != 101)
                    InfoToast.makeText(application.applicationContext, response.message)
                endLoadAsFailed()
            }
        },  { _: Throwable,msg:String ->
            InfoToast.makeText(application.applicationContext, msg)
            endLoadAsFailed()
        })
    }

    // Whichever call was running, loading stops and both calls are marked failed.
    private fun endLoadAsFailed() {
        _swipeRefreshState.update { currentState ->
            currentState.copy(
                isLoading = false,
                refreshSuccess = false,
                loadMoreSuccess = false
            )
        }
    }

    /**
     * Stored values are cleared and navigation happens after logout returns, whatever its code,
     * since no success check is made.
     */
    fun authLogout(navController: NavController){
        launch({
            // 更新请求状态
            setApiState(true)
            // 发起请求
            val response = ApiService.userService.logout();


            // 更新请求状态
            setApiState(false, response.code)

            // Blanking user-id means a new instance of this ViewModel skips the messaging login in
            // init.
            EasyDataStore.putData("user-id", "");
            EasyDataStore.putData("user-key", "")
            EasyDataStore.putData("trtc-user-sig", "")
            EasyDataStore.putData("user-phone", "");

            GlobalShare.clearElders()

            // popUpTo removes screens above an existing login entry in the back stack, and
            // launchSingleTop avoids adding a second copy when it is already on top.
            navController.navigate(Screen.LoginForPhone.route){
                popUpTo(Screen.LoginForPhone.route)
                launchSingleTop=true
            }
        })
    }

}
