/*
 * Writes upload then download as two longs; CREATOR reads them back in the same order, so the two
 * must change together.
 */
package lib.clash.shared.service.data.model

import android.os.Parcel
import android.os.Parcelable

/** Bytes sent and received through the tunnel. */
data class Traffic(val upload: Long, val download: Long) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(upload)
        dest.writeLong(download)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator { Traffic(it.readLong(), it.readLong()) }
    }
}
