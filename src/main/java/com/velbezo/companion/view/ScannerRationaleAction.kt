/*
 * Shared callback for the permission rationale; invoking it does nothing.
 */
package com.velbezo.companion.view

/** 权限说明的空操作回调。 */
object ScannerRationaleAction : () -> Unit {
    override fun invoke() { }
}
