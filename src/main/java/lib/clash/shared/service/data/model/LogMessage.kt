package lib.clash.shared.service.data.model

import android.os.Parcel
import android.os.Parcelable

/** One line of the core's log. */
data class LogMessage(val level: Level, val message: String, val time: Long) : Parcelable {
    /** Lowest first: a log level lets through its own level and those after it. */
    enum class Level { Debug, Info, Warning, Error, Silent }

    /**
     * Order is level, message, time. CREATOR reads the same order and needs a non-null message.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(level.name)
        dest.writeString(message)
        dest.writeLong(time)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator { LogMessage(Level.valueOf(it.readString()!!), it.readString()!!, it.readLong()) }
    }
}
