/*
 * Decodes binder calls for the profile manager and hands them to impl. onTransact leaves unknown
 * codes to Binder, checks the interface descriptor and reads each call's arguments from data. It
 * then passes a block to handleRequest that calls impl and writes the reply: writeNoException
 * first, then any result. Single profiles go out through writeItem with a presence flag, and
 * getProfiles sends a count followed by the items. UUIDs travel as serializables and the profile
 * type as its ordinal.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.Parcel
import com.github.kr328.clash.service.model.ProfileItem
import com.github.kr328.clash.service.model.ProfileItem.ProfileType
import ipc.binder.call.handleRequest
import java.util.UUID

/**
 * Binder side of ClashService. Each call reads its arguments in the order RemoteClashService
 * writes them and answers through handleRequest, since every member suspends.
 */
open class ClashServiceStub(private val impl: ClashService) : Binder() {
    override fun getInterfaceDescriptor() = ClashTransactions.interfaceDescriptor()

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Codes run from FIRST_CALL_TRANSACTION for getProfile to ten above it for saveProfile,
        // and anything else, such as Binder's own interface query, goes to the superclass.
        if (code !in ClashTransactions.getProfile()..ClashTransactions.saveProfile())
            return super.onTransact(code, data, reply, flags)
        // A null reply means a one-way call, and since every code here answers, such a call is
        // refused with false.
        reply ?: return false

        // Throws SecurityException before any argument is read when the caller wrote a different
        // descriptor first.
        data.enforceInterface(ClashTransactions.interfaceDescriptor())

        when (code) {
            ClashTransactions.getProfile() -> {
                val uuid = data.readSerializable() as UUID
                handleRequest(data, reply) { writeItem(it, impl.getProfile(uuid)) }
            }
            ClashTransactions.updateProfile() -> {
                val uuid = data.readSerializable() as UUID
                val name = data.readString()!!
                val source = data.readString()!!
                val interval = data.readLong()
                handleRequest(data, reply) {
                    impl.updateProfile(uuid, name, source, interval)
                    it.writeNoException()
                }
            }
            ClashTransactions.commitProfile() -> {
                val uuid = data.readSerializable() as UUID
                // A nonzero int means an observer binder follows, and 0 means the caller sent
                // none.
                val observer = if (data.readInt() != 0) {
                    data.readStrongBinder()!!.asFetchObserver(FetchObserver::class)
                } else {
                    null
                }
                handleRequest(data, reply) {
                    impl.commitProfile(uuid, observer)
                    it.writeNoException()
                }
            }
            ClashTransactions.cloneProfile() -> {
                val uuid = data.readSerializable() as UUID
                handleRequest(data, reply) {
                    val result = impl.cloneProfile(uuid)
                    it.writeNoException()
                    // The no-exception header goes before the new UUID, so a reader checks for an
                    // exception before reading the UUID.
                    it.writeSerializable(result)
                }
            }
            ClashTransactions.createProfile() -> {
                // An ordinal outside ProfileType's range throws ArrayIndexOutOfBoundsException
                // here, before handleRequest runs.
                val type = ProfileType.values()[data.readInt()]
                val name = data.readString()!!
                val source = data.readString()!!
                handleRequest(data, reply) {
                    val result = impl.createProfile(type, name, source)
                    it.writeNoException()
                    it.writeSerializable(result)
                }
            }
            ClashTransactions.getRunningProfile() -> {
                handleRequest(data, reply) { writeItem(it, impl.getRunningProfile()) }
            }
            ClashTransactions.getProfiles() -> {
                handleRequest(data, reply) {
                    val result = impl.getProfiles()
                    it.writeNoException()
                    it.writeInt(result.size)
                    // Items have no null marker, unlike writeItem, so the reader reads the count
                    // and then that many profiles with CREATOR.
                    result.forEach { item -> item.writeToParcel(it, 0) }
                }
            }
            ClashTransactions.saveProfile() -> {
                // Reads the profile fields in writeToParcel's order: uuid, name, type ordinal,
                // source, interval.
                val item = ProfileItem.CREATOR.createFromParcel(data)
                handleRequest(data, reply) {
                    impl.saveProfile(item)
                    it.writeNoException()
                }
            }
            else -> {
                // activateProfile, deleteProfile and refreshProfile take one UUID and answer nothing.
                val uuid = data.readSerializable() as UUID
                handleRequest(data, reply) {
                    // Only the three codes of this branch reach here, so the last case is
                    // refreshProfile.
                    when (code) {
                        ClashTransactions.activateProfile() -> impl.activateProfile(uuid)
                        ClashTransactions.deleteProfile() -> impl.deleteProfile(uuid)
                        else -> impl.refreshProfile(uuid)
                    }
                    it.writeNoException()
                }
            }
        }

        // true tells Binder the code was handled.
        return true
    }

    /** A leading 1 marks a profile that follows, 0 none, as RemoteClashService reads it. */
    private fun writeItem(reply: Parcel, item: ProfileItem?) {
        reply.writeNoException()
        if (item != null) {
            reply.writeInt(1)
            item.writeToParcel(reply, 0)
        } else {
            reply.writeInt(0)
        }
    }
}
