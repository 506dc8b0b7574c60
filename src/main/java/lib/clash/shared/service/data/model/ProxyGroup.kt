package lib.clash.shared.service.data.model

import android.os.Parcel
import android.os.Parcelable

/** A proxy group of the active profile: its type, its members and the member it uses now. */
data class ProxyGroup(val type: Proxy.Type, val proxies: List<Proxy>, val now: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        // The count goes first so the reader knows how many members follow.
        dest.writeInt(proxies.size)
        proxies.forEach { it.writeToParcel(dest) }
        dest.writeString(now)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator {
            // Reads type, count, members, then now, the order writeToParcel uses. now must not be
            // null.
            ProxyGroup(Proxy.Type.valueOf(it.readString()!!), List(it.readInt()) { _ -> Proxy.read(it) }, it.readString()!!)
        }
    }
}
