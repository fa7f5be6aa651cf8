/*
 * Keys each elder relation by its relUserId; elderRelKey is the plain-function form.
 */
package com.velbezo.companion.view

import com.velbezo.network.model.ElderRel

internal object RelUserIdKey : (ElderRel) -> Any {
    override fun invoke(rel: ElderRel): Any {
        return rel.relUserId
    }
}

internal fun elderRelKey(rel: ElderRel): Any = RelUserIdKey(rel)
