/*
 * Receives Binder calls for LogObserver and passes each decoded LogMessage to the wrapped impl.
 * Only the single call code is handled here; other codes go to Binder's default onTransact.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import lib.clash.shared.service.data.model.LogMessage

internal open class LogObserverStub(private val impl: LogObserver) : Binder(), LogObserver {
  override fun onLog(log: LogMessage) {
    impl.onLog(log)
  }

  override fun getInterfaceDescriptor(): String {
    return descriptor
  }

  override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
    return when (code) {
      transactionCode -> {
        // A null reply parcel leaves the call unhandled (false) before any data is read.
        if (reply == null)
          false
        else {
          data.enforceInterface(descriptor)
          onLog(LogMessage.CREATOR.createFromParcel(data)!!)
          reply.writeNoException()
          true
        }
      }
      else -> {
        super.onTransact(code, data, reply, flags)
      }
    }
  }

  companion object {
    val descriptor = "com.github.kr328.clash.service.remote.ILogObserver"

    val transactionCode = IBinder.FIRST_CALL_TRANSACTION + 0
  }
}
