// Stand-in for the NetEase call kit's call parameters (com.netease.yunxin.nertc.ui.base.CallParam).
package com.netease.yunxin.nertc.ui.base

/** 一次呼叫的参数：被叫账号与通话类型。 */
class CallParam private constructor(val callType: Int, val calledAccId: String?) {
    class Builder {
        private var callType = 0
        private var calledAccId: String? = null
        fun callType(type: Int) = apply { callType = type }
        fun calledAccId(accId: String) = apply { calledAccId = accId }
        fun build() = CallParam(callType, calledAccId)
    }
}
