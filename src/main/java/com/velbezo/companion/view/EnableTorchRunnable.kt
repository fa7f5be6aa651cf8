/*
 * Shared Runnable singleton whose run performs no action.
 */
package com.velbezo.companion.view

object EnableTorchRunnable : Runnable {
    override fun run() { }
}
