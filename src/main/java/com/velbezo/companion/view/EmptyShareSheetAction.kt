package com.velbezo.companion.view

/**
 * Do-nothing callback for a share sheet action; invoking it has no effect.
 */
private object EmptyShareSheetAction : Function0<Unit> {
    override fun invoke() = Unit
}
