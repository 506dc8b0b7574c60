package lib.clash.shared.service.data.model

import android.os.Parcel
import android.os.Parcelable

/** Progress of a profile commit: the step running and how far it is. */
data class FetchStatus(val action: Action, val progress: Int, val max: Int) : Parcelable {
    enum class Action { FetchConfiguration, Verifying }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The name must be a known Action, or valueOf throws on read.
        dest.writeString(action.name)
        dest.writeInt(progress)
        // progress and max follow in this order, and CREATOR reads them the same way.
        dest.writeInt(max)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator { FetchStatus(Action.valueOf(it.readString()!!), it.readInt(), it.readInt()) }
    }
}
