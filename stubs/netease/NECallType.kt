// Stand-in for the NetEase call kit's call types (com.netease.yunxin.kit.call.p2p.model.NECallType).
package com.netease.yunxin.kit.call.p2p.model

/** 通话类型。 */
object NECallType {
    const val VIDEO = 2
}
