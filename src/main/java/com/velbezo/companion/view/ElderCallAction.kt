/*
 * Starts a one-to-one video call to the bound elder when invoked, through the call kit UI and the
 * given context.
 */
package com.velbezo.companion.view

import android.content.Context
import com.netease.yunxin.kit.call.p2p.model.NECallType
import com.netease.yunxin.nertc.ui.CallKitUI
import com.netease.yunxin.nertc.ui.base.CallParam
import com.velbezo.network.model.Elder
import com.velbezo.network.utils.EasyDataStore

internal class ElderCallAction(
    private val elder: Elder,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        val sig = EasyDataStore.getData("trtc-user-sig", "")
        val userId = EasyDataStore.getData("user-id", "")

        // The elder's user ID is the callee's account ID, so a blank ID would give the call no
        // valid target.
        val callParam = CallParam.Builder()
            .callType(NECallType.VIDEO)
            .calledAccId(elder.elderUserId)
            .build()
        CallKitUI.startSingleCall(context, callParam)
    }
}
