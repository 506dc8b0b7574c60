/*
 * Implements the profile service as a client-side Binder proxy that turns each suspend call into
 * one remote transaction on the wrapped IBinder. Every method follows the same sequence: obtain a
 * request and a reply Parcel, write the interface token and then the arguments, run the
 * transaction with transactSuspend, and check the reply for a remote exception. Only after that
 * check does it decode the result, and it recycles both parcels in a finally block. Optional
 * values and lists use explicit int headers so the remote side can tell what follows. The write
 * order here must match the order in which the service reads.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.service.model.ProfileItem
import com.github.kr328.clash.service.model.ProfileItem.ProfileType
import ipc.binder.call.transactSuspend
import java.util.UUID

/**
 * The wrapped binder is the only state the class keeps. Each parcel is created and recycled within
 * a single call, so concurrent calls share nothing except remote.
 */
internal class RemoteClashService(val remote: IBinder) : ClashService {
    override suspend fun getProfile(uuid: UUID): ProfileItem? {
        // Pooled parcels must go back to the pool. The finally block recycles them even when the
        // transaction or readException throws.
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // The interface token comes before any argument, so the receiving side can verify it
            // before it reads the payload.
            data.writeInterfaceToken(ClashTransactions.interfaceDescriptor())
            data.writeSerializable(uuid)
            remote.transactSuspend(ClashTransactions.getProfile(), data, reply)
            // readException consumes the reply's exception header and rethrows any failure
            // reported by the remote side. It must run before any result is read, because the
            // result data starts after that header.
            reply.readException()
            // A nullable item is sent as a presence flag followed by the item. For example, a
            // reply of int 0 yields null, and int 1 followed by a ProfileItem yields that decoded
            // item.
            return if (reply.readInt() != 0) {
                ProfileItem.CREATOR.createFromParcel(reply)!!
            } else {
                null
            }
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun updateProfile(uuid: UUID, name: String, source: String, interval: Long) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashTransactions.interfaceDescriptor())
            data.writeSerializable(uuid)
            data.writeString(name)
            data.writeString(source)
            // The arguments go in the order uuid, name, source, interval. The remote reader must
            // consume them in that same order and with the same types.
            data.writeLong(interval)
            remote.transactSuspend(ClashTransactions.updateProfile(), data, reply)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun commitProfile(uuid: UUID, observer: FetchObserver?) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashTransactions.interfaceDescriptor())
            data.writeSerializable(uuid)
            // A nullable observer is sent as an int flag and, only when the flag is 1, its binder.
            // A null observer therefore sends just the 0.
            if (observer != null) {
                data.writeInt(1)
                // Sending the observer's binder gives the remote side a handle it can use to call
                // back into this process.
                data.writeStrongBinder(observer.asBinder())
            } else {
                data.writeInt(0)
            }
            remote.transactSuspend(ClashTransactions.commitProfile(), data, reply)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun cloneProfile(uuid: UUID): UUID {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashTransactions.interfaceDescriptor())
            data.writeSerializable(uuid)
            remote.transactSuspend(ClashTransactions.cloneProfile(), data, reply)
            reply.readException()
            // The cast throws ClassCastException if the reply holds anything other than a UUID.
            return reply.readSerializable() as UUID
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun createProfile(
        type: ProfileType,
        name: String,
        source: String
    ): UUID {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashTransactions.interfaceDescriptor())
            // The type is sent as its ordinal, so both sides must declare the ProfileType
            // constants in the same order. Reordering them changes which type the remote side
            // receives.
            data.writeInt(type.ordinal)
            data.writeString(name)
            data.writeString(source)
            remote.transactSuspend(ClashTransactions.createProfile(), data, reply)
            reply.readException()
            return reply.readSerializable() as UUID
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun activateProfile(uuid: UUID) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashTransactions.interfaceDescriptor())
            data.writeSerializable(uuid)
            remote.transactSuspend(ClashTransactions.activateProfile(), data, reply)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun getRunningProfile(): ProfileItem? {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashTransactions.interfaceDescriptor())
            remote.transactSuspend(ClashTransactions.getRunningProfile(), data, reply)
            reply.readException()
            // This uses the same presence-flag encoding as getProfile.
            return if (reply.readInt() != 0) {
                ProfileItem.CREATOR.createFromParcel(reply)!!
            } else {
                null
            }
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun getProfiles(): List<ProfileItem> {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashTransactions.interfaceDescriptor())
            remote.transactSuspend(ClashTransactions.getProfiles(), data, reply)
            reply.readException()
            // The list arrives as a count followed by that many items. A count of 2 triggers two
            // createFromParcel calls, while a count of 0 or below gives an empty range and so an
            // empty list.
            return (0 until reply.readInt()).map {
                ProfileItem.CREATOR.createFromParcel(reply)!!
            }
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun deleteProfile(uuid: UUID) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashTransactions.interfaceDescriptor())
            data.writeSerializable(uuid)
            remote.transactSuspend(ClashTransactions.deleteProfile(), data, reply)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun refreshProfile(uuid: UUID) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashTransactions.interfaceDescriptor())
            data.writeSerializable(uuid)
            remote.transactSuspend(ClashTransactions.refreshProfile(), data, reply)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun saveProfile(item: ProfileItem) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashTransactions.interfaceDescriptor())
            // Flags of 0 write the item inline, with no presence flag, so saveProfile always needs
            // a non-null item.
            item.writeToParcel(data, 0)
            remote.transactSuspend(ClashTransactions.saveProfile(), data, reply)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}
