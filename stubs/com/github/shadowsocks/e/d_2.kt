// Stands in for the shadowsocks engine's TrafficStats: rates and totals, under the member names the app calls.
package com.github.shadowsocks.e

class d_2 {
    private var txRate = 0L
    private var rxRate = 0L
    private var txTotal = 0L
    private var rxTotal = 0L

    fun h(value: Long) { txRate = value }
    fun i(value: Long) { rxRate = value }
    fun j(value: Long) { txTotal = value }
    fun k(value: Long) { rxTotal = value }

    /** Download rate. */
    fun c() = rxRate

    /** Download total. */
    fun d() = rxTotal

    /** Upload rate. */
    fun e() = txRate
}
