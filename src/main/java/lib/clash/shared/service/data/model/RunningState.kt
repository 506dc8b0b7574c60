package lib.clash.shared.service.data.model

import android.os.Parcel
import android.os.Parcelable

/** How the core routes: every connection direct, all through one proxy, or by the profile's rules. */
data class RunningState(val mode: Mode) : Parcelable {
    enum class Mode { Direct, Global, Rule }

    /**
     * Only the mode's name is sent; an unknown name makes valueOf throw on read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(mode.name)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator { RunningState(Mode.valueOf(it.readString()!!)) }
    }
}
