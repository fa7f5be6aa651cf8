/*
 * Helpers around the IM and call SDKs: saved credentials for auto-login read from EasyDataStore,
 * default init options, an explicit login, and call UI setup for the current user.
 */
package com.velbezo.companion.utils

import android.content.Context
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.yunxin.nertc.ui.CallKitUI
import com.netease.yunxin.nertc.ui.CallKitUIOptions
import com.velbezo.network.utils.EasyDataStore

/** 已保存的 IM 登录信息（用于自动登录），未登录时为 null。 */
fun loginInfo(): LoginInfo? {
    val account = EasyDataStore.getData("user-id", "")
    val token = EasyDataStore.getData("nim-token", "")
    // An empty or missing account means there is no saved login; the token is passed on as read,
    // even when empty.
    return if (account.isNullOrEmpty()) null else LoginInfo(account, token)
}

/** IM 初始化选项。 */
fun options(): SDKOptions? = SDKOptions()

/** 用 IM token 登录 IM。 */
fun doLogin(account: String, token: String?) {
    NIMClient.getService(AuthService::class.java).login(LoginInfo(account, token))
}

/** 以当前用户初始化音视频通话。 */
fun initCallKit(context: Context, userId: String) {
    CallKitUI.init(context, CallKitUIOptions.Builder().currentUserAccId(userId).build())
}
