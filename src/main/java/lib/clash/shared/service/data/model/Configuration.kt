package lib.clash.shared.service.data.model

import android.os.Parcel
import android.os.Parcelable

/** Settings laid over the active profile's own; null keeps the profile's value. allowLan: other devices may use the proxy. */
data class Configuration @JvmOverloads constructor(
    var mode: RunningState.Mode? = null,
    var logLevel: LogMessage.Level? = null,
    var allowLan: Boolean? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Enums travel by name, so renaming a constant makes valueOf throw on the reading side.
        dest.writeString(mode?.name)
        dest.writeString(logLevel?.name)
        // writeValue rather than a plain boolean, so null survives the trip.
        dest.writeValue(allowLan)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator {
            // Read in written order: mode, level, then allowLan. A null name stays null.
            Configuration(
                it.readString()?.let(RunningState.Mode::valueOf), it.readString()?.let(LogMessage.Level::valueOf),
                it.readValue(Boolean::class.java.classLoader) as Boolean?
            )
        }
    }
}
