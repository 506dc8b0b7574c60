/*
 * Carries a profile between processes as a Parcelable. writeToParcel writes the uuid as text, then
 * name, type as its ordinal, source and interval, and CREATOR reads them back in exactly that
 * order. Changing either side alone misaligns every field after it.
 */
package com.github.kr328.clash.service.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/** A clash profile: its configuration comes from a file the app put there, or from the URL in [source]. */
data class ProfileItem(
    val uuid: UUID,
    val name: String,
    val type: ProfileType,
    val source: String,
    val interval: Long
) : Parcelable {
    enum class ProfileType { File, Url }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uuid.toString())
        dest.writeString(name)
        // Ordinals tie the parcel to enum order, so both ends must share it, and a number out of
        // range makes the reader throw.
        dest.writeInt(type.ordinal)
        dest.writeString(source)
        dest.writeLong(interval)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProfileItem> {
            override fun createFromParcel(source: Parcel) = ProfileItem(
                UUID.fromString(source.readString()), source.readString()!!,
                ProfileType.values()[source.readInt()], source.readString()!!, source.readLong()
            )

            override fun newArray(size: Int) = arrayOfNulls<ProfileItem>(size)
        }
    }
}
