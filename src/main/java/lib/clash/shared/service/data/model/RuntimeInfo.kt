package lib.clash.shared.service.data.model

import android.os.Parcel
import android.os.Parcelable

/** What the core runs: the name of the active profile, null when none is active. */
data class RuntimeInfo(val profileName: String?) : Parcelable {
    /**
     * writeString keeps null, so "no active profile" survives the trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(profileName)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator { RuntimeInfo(it.readString()) }
    }
}
