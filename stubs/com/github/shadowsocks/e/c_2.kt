// Stands in for the shadowsocks engine's ShadowsocksConnection and its Callback (a): connects a callback to the
// in-process service of Core, which reports its state changes to it. No tunnel runs, so no traffic is reported.
package com.github.shadowsocks.e

import android.content.Context
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.g_2

@Suppress("UNUSED_PARAMETER")
class c_2(listenForDeath: Boolean) {
    interface a {
        /** Connected to the service. */
        fun s(service: com.github.shadowsocks.e.a)
        /** The service went away. */
        fun b()
        /** The service's binder died. */
        fun e()
        /** The service state changed. */
        fun q(state: g_2, profileName: String?, msg: String?)
        /** A profile's traffic was stored. */
        fun K(profileId: Long)
        /** Traffic update. */
        fun G(profileId: Long, stats: d_2)
    }

    private var callback: a? = null

    /** Connects: the callback gets the service, then every state change. */
    fun b(context: Context, callback: a) {
        if (this.callback != null) return
        this.callback = callback
        Core.callbacks.add(callback)
        val service = object : com.github.shadowsocks.e.a {
            override fun getState() = Core.state.ordinal
        }
        Core.handler.post { if (this.callback === callback) callback.s(service) }
    }

    /** Disconnects. */
    fun c(context: Context) {
        Core.callbacks.remove(callback ?: return)
        callback = null
    }

    /** Sets how often traffic is reported; without a tunnel there is none to report. */
    fun e(timeout: Long) {}
}
