// Stand-in for Play services' Task (com.google.android.gms.tasks.Task), as ML Kit's BarcodeScanner.process returns it.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

/**
 * An already finished task: each listener is posted to the main looper, in the order it was added,
 * the way Play services calls listeners on the main thread.
 */
class Task<T> internal constructor(private val result: T?, private val exception: Exception?) {
    private val mainHandler = Handler(Looper.getMainLooper())

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> = apply {
        if (exception == null) mainHandler.post { listener(result as T) }
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> = apply {
        if (exception != null) mainHandler.post { listener(exception) }
    }

    fun addOnCompleteListener(listener: (Task<T>) -> Unit): Task<T> = apply {
        mainHandler.post { listener(this) }
    }

    companion object {
        internal fun <T> success(result: T) = Task(result, null)
        internal fun <T> failure(exception: Exception) = Task<T>(null, exception)
    }
}
