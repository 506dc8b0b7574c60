/*
 * Client side of the log observer binder: each onLog writes the interface token and message,
 * transacts on the remote binder and rethrows any exception the reply carries.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import lib.clash.shared.service.data.model.LogMessage

internal class LogObserverProxy(private val remote: IBinder) : LogObserver {
  override fun onLog(log: LogMessage) {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(LogObserverStub.descriptor)

      log.writeToParcel(data, 0)

      remote.transact(LogObserverStub.transactionCode, data, reply, 0)

      reply.readException()
    } finally {
      // Both parcels go back to the pool even when transact or readException throws.
      data.recycle()
      reply.recycle()
    }
  }
}
