// Stand-in for the NetEase IM SDK login (com.netease.nimlib.sdk.auth.LoginInfo, AuthService): records the account in NIMClient.
package com.netease.nimlib.sdk.auth

import android.util.Log
import com.netease.nimlib.sdk.NIMClient

/** 登录信息：账号与 IM token。 */
class LoginInfo(val account: String, val token: String?)

/** 登录服务：由 NIMClient.getService(AuthService::class.java) 取得。 */
class AuthService {
    fun login(info: LoginInfo) {
        NIMClient.loggedInAccount = info.account
        Log.i("NIMClient", "login account=${info.account}")
    }
}
