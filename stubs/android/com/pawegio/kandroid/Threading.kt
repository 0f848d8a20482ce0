/*
 * Stand-in for the kandroid library (com.pawegio.kandroid), which no registry here serves.
 * Holds only the two functions the app calls: run an action on the main looper, now or after a delay.
 */
package com.pawegio.kandroid

import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun runOnUiThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
}

fun runDelayedOnUiThread(delayMillis: Long, action: () -> Unit) {
    mainHandler.postDelayed(action, delayMillis)
}
