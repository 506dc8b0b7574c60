/*
 * Sends each FetchStatus to a remote FetchObserver over Binder: it writes the stub's interface
 * token and then the status, transacts synchronously, and rethrows any remote exception.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import lib.clash.shared.service.data.model.FetchStatus

internal class FetchObserverProxy(private val remote: IBinder) : FetchObserver {
  override fun onStatus(status: FetchStatus) {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(FetchObserverStub.descriptor)

      status.writeToParcel(data, 0)

      remote.transact(FetchObserverStub.transactionCode, data, reply, 0)

      reply.readException()
    } finally {
      data.recycle()
      reply.recycle()
    }
  }
}
