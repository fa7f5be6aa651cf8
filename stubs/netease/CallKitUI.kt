// Stand-in for the NetEase call kit UI (com.netease.yunxin.nertc.ui.CallKitUI, CallKitUIOptions): remembers the set-up and the last call.
package com.netease.yunxin.nertc.ui

import android.content.Context
import android.util.Log
import com.netease.yunxin.nertc.ui.base.CallParam

/** 音视频通话：记住当前账号与最后一次呼叫。 */
object CallKitUI {
    @JvmField var initialised = false
    @JvmField var currentUserAccId: String? = null
    /** The callee and type of the last startSingleCall, null before any call. */
    @JvmField var lastCalledAccId: String? = null
    @JvmField var lastCallType: Int? = null

    @JvmStatic
    fun init(context: Context, options: CallKitUIOptions) {
        initialised = true
        currentUserAccId = options.currentUserAccId
        Log.i("CallKitUI", "init accId=${options.currentUserAccId}")
    }

    @JvmStatic
    fun startSingleCall(context: Context, param: CallParam) {
        lastCalledAccId = param.calledAccId
        lastCallType = param.callType
        Log.i("CallKitUI", "startSingleCall callee=${param.calledAccId} type=${param.callType}")
    }
}

/** 通话初始化选项：当前用户的账号。 */
class CallKitUIOptions private constructor(val currentUserAccId: String?) {
    class Builder {
        private var currentUserAccId: String? = null
        fun currentUserAccId(accId: String) = apply { currentUserAccId = accId }
        fun build() = CallKitUIOptions(currentUserAccId)
    }
}
