/*
 * Registers one receiver for the three clash actions, each prefixed with the package name, and
 * forwards them to ClashRemote. Each start call registers another receiver.
 */
package com.lanratix.ss.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.github.shadowsocks.Core

/** Main process: receives the clash side's broadcasts and hands them to ClashRemote. */
object RemoteBridge {
    fun start() {
        val context = Core.c()
        val filter = IntentFilter()
        listOf(Broadcasts.ACTION_SERVICE_RECREATED, Broadcasts.ACTION_STARTED, Broadcasts.ACTION_STOPPED)
            .forEach { filter.addAction(context.packageName + it) }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Intents without an action are dropped.
                ClashRemote.getInstance().dispatch(intent.action ?: return, intent)
            }
        }
        // From Android 13 the not-exported flag keeps other apps' broadcasts out; older versions
        // use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }
}
