// Stand-in for the NetEase IM SDK entry point (com.netease.nimlib.sdk.NIMClient, SDKOptions): remembers what it was told.
package com.netease.nimlib.sdk

import android.content.Context
import android.util.Log

/** IM 客户端：记住初始化参数与登录的账号。 */
object NIMClient {
    @JvmField var initialised = false
    @JvmField var loginInfo: com.netease.nimlib.sdk.auth.LoginInfo? = null
    @JvmField var options: SDKOptions? = null
    /** The account of the last AuthService.login, null before any login. */
    @JvmField var loggedInAccount: String? = null

    @JvmStatic
    fun init(context: Context, loginInfo: com.netease.nimlib.sdk.auth.LoginInfo?, options: SDKOptions?) {
        initialised = true
        this.loginInfo = loginInfo
        this.options = options
        Log.i("NIMClient", "init account=${loginInfo?.account}")
    }

    @JvmStatic
    fun <T> getService(clazz: Class<T>): T = clazz.getDeclaredConstructor().newInstance()
}

/** IM 初始化选项（替身中没有任何选项）。 */
class SDKOptions
