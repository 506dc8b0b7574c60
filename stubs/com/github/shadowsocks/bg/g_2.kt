// Stands in for the shadowsocks engine's BaseService.State: the VPN service's states the app checks.
package com.github.shadowsocks.bg

enum class g_2(val canStop: Boolean = false) {
    /**
     * Lacks the shadowsocks engine's Connecting and Stopping states, so no change passes through
     * them.
     */
    Idle, Connected(true), Stopped
}
