package com.velbezo.companion.view

import com.velbezo.network.model.ElderRel

/**
 * Lazy list keys must be unique, so relUserId values must not repeat.
 */
private object RelUserIdKey : (ElderRel) -> Any? {
    override fun invoke(rel: ElderRel): Any? {
        return rel.relUserId
    }
}
