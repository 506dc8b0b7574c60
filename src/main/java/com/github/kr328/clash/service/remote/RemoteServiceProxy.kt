/*
 * Client side of the IClashManager Binder interface. Each property getter and method obtains two
 * parcels, writes ClashManagerStub.DESCRIPTOR and then its arguments in a fixed order, and
 * transacts with a ClashManagerStub code. It then rethrows any remote exception with
 * readException, decodes the reply, and recycles both parcels in finally. The order and encoding
 * of the arguments must match what the receiving side reads for the same code. Property reads are
 * full synchronous transactions, not cached values. updateProvider and healthCheck suspend through
 * transactSuspend instead of blocking in transact.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import lib.clash.shared.service.data.store.Slot
import lib.clash.shared.service.data.model.Configuration
import lib.clash.shared.service.data.model.Event
import lib.clash.shared.service.data.model.ProxyGroup
import lib.clash.shared.service.data.model.ProxySort
import lib.clash.shared.service.data.model.RunningState
import lib.clash.shared.service.data.model.RuntimeInfo
import lib.clash.shared.service.data.model.Traffic
import ipc.binder.call.transactSuspend

internal class RemoteServiceProxy(private val remote: IBinder) : IClashManager {
  /**
   * Exposes the wrapped remote binder, which the suspending calls transact through.
   */
  val binder: IBinder
    get() = remote

  /**
   * Each read is a separate blocking round trip, so every access costs one transaction.
   */
  override val runningState: RunningState get() {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      remote.transact(ClashManagerStub.TX_RUNNING_STATE, data, reply, 0)

      // readException must come before the payload: it consumes the exception header and throws if
      // the remote side failed, so the decode below only runs on success.
      reply.readException()

      return RunningState.CREATOR.createFromParcel(reply)!!
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  override val traffic: Traffic get() {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      remote.transact(ClashManagerStub.TX_TRAFFIC, data, reply, 0)

      reply.readException()

      return Traffic.CREATOR.createFromParcel(reply)!!
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  override fun getConfiguration(slot: Slot): Configuration {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      // Enums cross as their ordinal, so both sides need the same constant order; reordering Slot
      // would select a different slot.
      data.writeInt(slot.ordinal)

      remote.transact(ClashManagerStub.TX_GET_CONFIGURATION, data, reply, 0)

      reply.readException()

      return Configuration.CREATOR.createFromParcel(reply)!!
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  override fun selectProxy(group: String, name: String): Boolean {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      data.writeString(group)
      data.writeString(name)

      remote.transact(ClashManagerStub.TX_SELECT_PROXY, data, reply, 0)

      reply.readException()

      // The result comes back as an int, where any nonzero value means true.
      return reply.readInt() != 0
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  /**
   * Suspends instead of blocking the caller thread; the parcels are recycled after transactSuspend
   * returns or throws.
   */
  suspend override fun updateProvider(type: Event.Type, name: String) {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      data.writeInt(type.ordinal)
      data.writeString(name)

      binder.transactSuspend(ClashManagerStub.TX_UPDATE_PROVIDER, data, reply)

      reply.readException()
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  override fun registerLogObserver(observer: LogObserver?) {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      // A leading int flags presence: 1 followed by the observer's binder, or 0 alone for null.
      // asBinder sends the observer itself when it already is a binder, and otherwise a new
      // LogObserverStub around it.
      if (observer != null) {
        data.writeInt(1)
        data.writeStrongBinder(observer.asBinder())
      } else {
        data.writeInt(0)
      }

      remote.transact(ClashManagerStub.TX_REGISTER_LOG_OBSERVER, data, reply, 0)

      reply.readException()
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  override fun setConfiguration(slot: Slot, configuration: Configuration) {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      data.writeInt(slot.ordinal)
      // The slot ordinal comes before the configuration's own parcel form; swapping these writes
      // would misalign the remote read.
      configuration.writeToParcel(data, 0)

      remote.transact(ClashManagerStub.TX_SET_CONFIGURATION, data, reply, 0)

      reply.readException()
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  override val uploadTotal: Long get() {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      remote.transact(ClashManagerStub.TX_UPLOAD_TOTAL, data, reply, 0)

      reply.readException()

      return reply.readLong()
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  override val runtimeInfo: RuntimeInfo get() {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      remote.transact(ClashManagerStub.TX_RUNTIME_INFO, data, reply, 0)

      reply.readException()

      return RuntimeInfo.CREATOR.createFromParcel(reply)!!
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  override val downloadTotal: Long get() {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      remote.transact(ClashManagerStub.TX_DOWNLOAD_TOTAL, data, reply, 0)

      reply.readException()

      return reply.readLong()
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  override fun listProxyGroups(excludeNotSelectable: Boolean): List<String> {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      // Booleans travel as ints, 1 for true and 0 for false.
      data.writeInt(if (excludeNotSelectable) 1 else 0)

      remote.transact(ClashManagerStub.TX_LIST_PROXY_GROUPS, data, reply, 0)

      reply.readException()

      // The reply holds a count followed by that many strings. The count also presizes the list,
      // so a count of 0 yields an empty list.
      val targetSize = reply.readInt()

      return ArrayList<String>(targetSize).apply {
        // Each string must be non-null; a null entry throws NullPointerException from the !!
        // assertion.
        repeat(targetSize) { _ ->
          add(reply.readString()!!)
        }
      }
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  override fun clearConfiguration(slot: Slot) {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      data.writeInt(slot.ordinal)

      remote.transact(ClashManagerStub.TX_CLEAR_CONFIGURATION, data, reply, 0)

      reply.readException()
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  suspend override fun healthCheck(group: String) {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      data.writeString(group)

      // Like updateProvider, this waits without blocking the thread.
      binder.transactSuspend(ClashManagerStub.TX_HEALTH_CHECK, data, reply)

      reply.readException()
    } finally {
      data.recycle()
      reply.recycle()
    }
  }

  override fun getProxyGroup(name: String, proxySort: ProxySort): ProxyGroup {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()

    try {
      data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)

      // The name is written before the sort ordinal; for example, ProxySort's first constant is
      // sent as 0.
      data.writeString(name)
      data.writeInt(proxySort.ordinal)

      remote.transact(ClashManagerStub.TX_GET_PROXY_GROUP, data, reply, 0)

      reply.readException()

      return ProxyGroup.CREATOR.createFromParcel(reply)!!
    } finally {
      data.recycle()
      reply.recycle()
    }
  }
}
