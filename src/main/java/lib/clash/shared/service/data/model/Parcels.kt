package lib.clash.shared.service.data.model

import android.os.Parcel
import android.os.Parcelable

/** A Parcelable.Creator that reads one object with [read]. */
internal inline fun <reified T> creator(crossinline read: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = read(source)
    // reified T lets arrayOfNulls build an array of the real element type.
    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}
