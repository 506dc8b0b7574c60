/*
 * Serves an IClashManager implementation to other processes as a Binder. Every interface member
 * simply delegates to the wrapped impl, so local calls and remote calls reach the same object.
 * Incoming transactions go through onTransact, which picks a branch by code. Each branch checks
 * the interface token, reads its arguments in a fixed order, calls the matching member, then
 * writes a no-exception header followed by any result. The two suspend members, healthCheck and
 * updateProvider, run inside handleRequest instead of being called directly.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import lib.clash.shared.service.data.store.Slot
import lib.clash.shared.service.data.model.Event
import lib.clash.shared.service.data.model.Configuration
import lib.clash.shared.service.data.model.ProxyGroup
import lib.clash.shared.service.data.model.ProxySort
import lib.clash.shared.service.data.model.RunningState
import lib.clash.shared.service.data.model.RuntimeInfo
import lib.clash.shared.service.data.model.Traffic
import ipc.binder.call.handleRequest

open class ClashManagerStub(private val impl: IClashManager) : Binder(), IClashManager {
    override val runningState: RunningState
        get() = impl.runningState

    override val traffic: Traffic
        get() = impl.traffic

    override fun getConfiguration(slot: Slot): Configuration {
        return impl.getConfiguration(slot)
    }

    override fun selectProxy(group: String, name: String): Boolean {
        return impl.selectProxy(group, name)
    }

    override suspend fun updateProvider(type: Event.Type, name: String) {
        return impl.updateProvider(type, name)
    }

    override fun registerLogObserver(observer: LogObserver?) {
        impl.registerLogObserver(observer)
    }

    override fun setConfiguration(slot: Slot, configuration: Configuration) {
        impl.setConfiguration(slot, configuration)
    }

    /**
     * The descriptor returned here is the same token that each onTransact branch checks with
     * enforceInterface, so both sides must agree on DESCRIPTOR.
     */
    override fun getInterfaceDescriptor() = DESCRIPTOR

    override val uploadTotal: Long
        get() = impl.uploadTotal

    override val runtimeInfo: RuntimeInfo
        get() = impl.runtimeInfo

    override val downloadTotal: Long
        get() = impl.downloadTotal

    override fun listProxyGroups(excludeNotSelectable: Boolean): List<String> {
        return impl.listProxyGroups(excludeNotSelectable)
    }

    override fun clearConfiguration(slot: Slot) {
        impl.clearConfiguration(slot)
    }

    override suspend fun healthCheck(group: String) {
        return impl.healthCheck(group)
    }

    override fun getProxyGroup(name: String, proxySort: ProxySort): ProxyGroup {
        return impl.getProxyGroup(name, proxySort)
    }

    /**
     * Any known code with a null reply parcel makes this return false without reading data.
     * Unknown codes go to Binder.onTransact. Every handled code falls through to the final return
     * true.
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            TX_RUNNING_STATE -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                val result = runningState

                reply.writeNoException()

                result.writeToParcel(reply, 0)
            }
            TX_UPLOAD_TOTAL -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                val result = uploadTotal

                reply.writeNoException()
                reply.writeLong(result)
            }
            TX_DOWNLOAD_TOTAL -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                val result = downloadTotal

                reply.writeNoException()
                reply.writeLong(result)
            }
            TX_LIST_PROXY_GROUPS -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                // A boolean arrives as an int, and any non-zero value counts as true, so both 1
                // and -1 mean exclude.
                val excludeNotSelectable = data.readInt() != 0

                val result = listProxyGroups(excludeNotSelectable)

                reply.writeNoException()
                // The list is written as a count followed by that many strings. For example, ["A",
                // "B"] becomes the int 2, then "A", then "B". The reader must consume the count
                // first.
                reply.writeInt(result.size)
                result.forEach {
                    reply.writeString(it)
                }
            }
            TX_GET_PROXY_GROUP -> {
                reply ?: return false;
                data.enforceInterface(DESCRIPTOR)

                val name = data.readString()!!
                // Enums cross the binder as ordinals. For example, 1 selects the second ProxySort
                // constant. An ordinal outside the range throws from the array index, and
                // reordering the enum changes which constant a given number selects.
                val sort = ProxySort.values()[data.readInt()]

                val result = getProxyGroup(name, sort)

                reply.writeNoException()

                result.writeToParcel(reply, 0)
            }
            TX_RUNTIME_INFO -> {
                reply ?: return false;
                data.enforceInterface(DESCRIPTOR)

                val result = runtimeInfo

                reply.writeNoException()

                result.writeToParcel(reply, 0)
            }
            TX_TRAFFIC -> {
                reply ?: return false;
                data.enforceInterface(DESCRIPTOR)

                val result = traffic

                reply.writeNoException()

                result.writeToParcel(reply, 0)
            }
            TX_SELECT_PROXY -> {
                reply ?: return false;
                data.enforceInterface(DESCRIPTOR)

                val group = data.readString()!!
                val name = data.readString()!!

                val result = selectProxy(group, name)

                reply.writeNoException()
                // The Boolean result is encoded as 1 for true and 0 for false, matching how the
                // excludeNotSelectable flag is read above.
                reply.writeInt(if (result) 1 else 0)
            }
            TX_HEALTH_CHECK -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                val group = data.readString()!!

                // The suspend call runs inside handleRequest; the exception header is written only
                // after healthCheck returns.
                handleRequest(data, reply) {
                    healthCheck(group)

                    it.writeNoException()
                }
            }
            TX_UPDATE_PROVIDER -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)
                // Both arguments are read from data before handleRequest runs, in the order type
                // ordinal then name. The writer must use the same order.
                val type = Event.Type.values()[data.readInt()]
                val name = data.readString()!!

                handleRequest(data, reply) {
                    updateProvider(type, name)

                    it.writeNoException()
                }
            }
            TX_GET_CONFIGURATION -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                // The slot is decoded by ordinal, just as in the set and clear branches, so all
                // three share the same Slot numbering.
                val slot = Slot.values()[data.readInt()]

                val result = getConfiguration(slot)
                reply.writeNoException()
                result.writeToParcel(reply, 0)
            }
            TX_SET_CONFIGURATION -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                val slot = Slot.values()[data.readInt()]
                // The Configuration is read straight through its CREATOR after the slot ordinal.
                // The sender must therefore put the configuration's own fields immediately after
                // that int, with no presence flag or class name in front.
                val configuration = Configuration.CREATOR.createFromParcel(data)!!

                setConfiguration(slot, configuration)

                reply.writeNoException()
            }
            TX_CLEAR_CONFIGURATION -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                val slot = Slot.values()[data.readInt()]

                clearConfiguration(slot)

                reply.writeNoException()
            }
            TX_REGISTER_LOG_OBSERVER -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                // An optional observer is sent as an int flag. A value of 0 means null, and
                // anything else means a strong binder follows, which asLogObserver then turns into
                // a LogObserver. Passing null is how a caller clears the registration.
                val observer = if (data.readInt() != 0) {
                    data.readStrongBinder()!!.asLogObserver(LogObserver::class)
                } else {
                    null
                }

                registerLogObserver(observer)

                reply.writeNoException()
            }
            else -> return super.onTransact(code, data, reply, flags)
        }

        return true
    }

    companion object {
        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per call. Inserting or reordering
         * an entry shifts every later code, so the peer must use the same numbering.
         */
        val TX_RUNNING_STATE = IBinder.FIRST_CALL_TRANSACTION
        val TX_UPLOAD_TOTAL = IBinder.FIRST_CALL_TRANSACTION + 1
        val TX_DOWNLOAD_TOTAL = IBinder.FIRST_CALL_TRANSACTION + 2
        val TX_LIST_PROXY_GROUPS = IBinder.FIRST_CALL_TRANSACTION + 3
        val TX_GET_PROXY_GROUP = IBinder.FIRST_CALL_TRANSACTION + 4
        val TX_RUNTIME_INFO = IBinder.FIRST_CALL_TRANSACTION + 5
        val TX_TRAFFIC = IBinder.FIRST_CALL_TRANSACTION + 6
        val TX_SELECT_PROXY = IBinder.FIRST_CALL_TRANSACTION + 7
        val TX_HEALTH_CHECK = IBinder.FIRST_CALL_TRANSACTION + 8
        val TX_UPDATE_PROVIDER = IBinder.FIRST_CALL_TRANSACTION + 9
        val TX_GET_CONFIGURATION = IBinder.FIRST_CALL_TRANSACTION + 10
        val TX_SET_CONFIGURATION = IBinder.FIRST_CALL_TRANSACTION + 11
        val TX_CLEAR_CONFIGURATION = IBinder.FIRST_CALL_TRANSACTION + 12
        val TX_REGISTER_LOG_OBSERVER = IBinder.FIRST_CALL_TRANSACTION + 13

        /**
         * This interface token must be written by callers before any arguments, because every
         * branch checks it with enforceInterface before reading anything else.
         */
        val DESCRIPTOR = "com.github.kr328.clash.service.remote.IClashManager"
    }
}
