/*
 * Runs a two-step phone login. sendMessage requests a verification code, then login sends the same
 * stored phone together with the code. Both steps check the phone format and the agreement flag
 * before any request, and wrap the request in setApiState so the UI can show loading. After a
 * successful login, the user id, token, NIM token and phone are saved to EasyDataStore, NIMClient
 * is initialized, doLogin and initCallKit are called, and the app moves to the elders screen.
 * phone, agree and isCountdownRunning are Compose state that the UI reads, and only the update
 * methods here can change them.
 */
package com.velbezo.companion.viewModel

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.navigation.NavController
import com.netease.nimlib.sdk.NIMClient
import com.velbezo.companion.components.InfoToast
import com.velbezo.companion.extends_.launch
import com.velbezo.companion.navigation.Screen
import com.velbezo.companion.utils.doLogin
import com.velbezo.companion.utils.initCallKit
import com.velbezo.companion.utils.loginInfo
import com.velbezo.companion.utils.options
import com.velbezo.companion.utils.validatePhone
import com.velbezo.network.ApiService
import com.velbezo.network.model.AuthCodeRequest
import com.velbezo.network.model.LoginRequest
import com.velbezo.network.utils.EasyDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class LoginViewModel @Inject constructor(private val application: Application) : BaseViewModel() {

    //用户手机号
    var phone by mutableStateOf("")
        private set

    //同意协议
    var agree by mutableStateOf(true)
        /**
         * agree starts true. updateAgree toggles it, so two calls bring it back to true.
         */
        private set

    /**
     * Set to true only after a code request succeeds. Setting it back to false is left to whoever
     * calls updateCountdownRunning.
     */
    var isCountdownRunning by mutableStateOf(false)
        private set
    fun updatePhone(phone: String) {
        this.phone = phone
    }

    fun updateAgree() {
        agree = !agree
    }
    fun updateCountdownRunning(value: Boolean) {
        isCountdownRunning = value
    }

    fun sendMessage(context: Context, navController: NavController? = null) {
        launch({
            // An invalid phone shows a toast and returns before setApiState, so the loading state
            // is never turned on.
            if(phone.isNullOrEmpty() || !phone.validatePhone()) {
                InfoToast.makeText(context,"请输入正确的手机号")
                return@launch
            }

            if(!agree) {
                InfoToast.makeText(context,"请先同意《用户协议》和《隐私政策》")
                return@launch
            }

            setApiState(true)
            val response = ApiService.userService.code(AuthCodeRequest(phone))
            // Loading is cleared right after the response arrives, before either branch runs.
            setApiState(false, response.code)
            if(response.success) {
                updateCountdownRunning(true)
                // When navController is null, the countdown still starts but there is no
                // navigation.
                navController?.navigate(Screen.LoginForCode.route)
            } else {
                InfoToast.makeText(context, response.message)
            }
        },{ e, msg ->
            InfoToast.makeText(context, msg)
            // Clears loading if the request throws, so the UI does not stay in the loading state.
            setApiState(false)
        })
    }

    fun login(context: Context, navController: NavController, code: String) {
        launch({
            if(phone.isNullOrEmpty() || !phone.validatePhone()) {
                InfoToast.makeText(context,"请输入正确的手机号")
                return@launch
            }

            if(!agree) {
                InfoToast.makeText(context,"请先同意《用户协议》和《隐私政策》")
                return@launch
            }

            setApiState(true)
            val response = ApiService.userService.login(LoginRequest(phone, code))
            if(response.success) {
                EasyDataStore.putData("user-id", response.data?.userId)
                EasyDataStore.putData("user-key", response.data?.userToken)
                EasyDataStore.putData("nim-token", response.data?.nimToken)
                EasyDataStore.putData("user-phone", phone)

               // Runs after the credentials are saved and before doLogin, so the SDK is
               // initialized before the login call.
               NIMClient.init(application.applicationContext,loginInfo(),options())

                // response.data is used with !!, so a successful response without data throws from
                // this point.
                doLogin(response.data!!.userId, response.data!!.nimToken)
                initCallKit(application.applicationContext, response.data!!.userId)

                navController.navigate(Screen.MyElders.route) {
                    // popUpTo MyElders without inclusive, together with launchSingleTop, returns
                    // to an existing MyElders entry instead of stacking a second copy.
                    popUpTo(Screen.MyElders.route)
                    launchSingleTop = true
                }
            } else {
                InfoToast.makeText(context, response.message)
            }

            // Unlike sendMessage, loading is cleared only after navigation or the error toast has
            // run.
            setApiState(false, response.code)
        }, {e, msg ->
            setApiState(false)
            InfoToast.makeText(context, msg)
        })
    }
}
