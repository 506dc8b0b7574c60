// Stands in for the shadowsocks engine's IShadowsocksService: the service handed to a connection's callback.
package com.github.shadowsocks.e

import android.os.RemoteException

interface a {
    /** The service state's ordinal in bg.g_2. */
    @Throws(RemoteException::class)
    fun getState(): Int
}
