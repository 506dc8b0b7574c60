// Stands in for the shadowsocks engine's Profile (one server profile; Parcelable, read by Gson) and its Dao,
// stored in SQLite by PrivateDatabase. Only the fields the app reads or writes.
package com.github.shadowsocks.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import android.os.Parcel
import android.os.Parcelable

/**
 * Unlike shadowsocks-android's Profile, this stub keeps no server host, remote port or cipher
 * method, so none of these is stored, read back or parcelled.
 */
class Profile : Parcelable {
    var id = 0L
    var name: String? = ""
    var route = "all"
    var plugin: String? = null
    var password = ""
    var proxyApps = false
    var bypass = false
    var individual = ""
    var rx = 0L
    var tx = 0L
    var key: String? = null

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(name)
        out.writeString(route)
        out.writeString(plugin)
        out.writeString(password)
        out.writeInt(if (proxyApps) 1 else 0)
        out.writeInt(if (bypass) 1 else 0)
        out.writeString(individual)
        out.writeLong(rx)
        out.writeLong(tx)
        out.writeString(key)
    }

    class Dao internal constructor(private val helper: SQLiteOpenHelper) {
        /** Creates the profile (under its own id unless that is 0); returns the new id. Throws if the id is taken. */
        fun b(profile: Profile): Long {
            val values = profile.values()
            if (profile.id == 0L) values.remove("id")
            profile.id = helper.writableDatabase.insertOrThrow(TABLE, null, values)
            return profile.id
        }

        internal fun get(id: Long): Profile? = query("id = ?", arrayOf(id.toString())).firstOrNull()

        internal fun all(): List<Profile> = query(null, null)

        internal fun update(profile: Profile): Int =
            helper.writableDatabase.update(TABLE, profile.values(), "id = ?", arrayOf(profile.id.toString()))

        private fun query(where: String?, args: Array<String>?): List<Profile> =
            helper.readableDatabase.query(TABLE, null, where, args, null, null, "id").use { c ->
                val list = ArrayList<Profile>()
                while (c.moveToNext()) list.add(Profile().apply {
                    id = c.getLong(c.getColumnIndexOrThrow("id"))
                    name = c.text("name")
                    route = c.text("route") ?: route
                    plugin = c.text("plugin")
                    password = c.text("password") ?: ""
                    proxyApps = c.getInt(c.getColumnIndexOrThrow("proxyApps")) != 0
                    bypass = c.getInt(c.getColumnIndexOrThrow("bypass")) != 0
                    individual = c.text("individual") ?: ""
                    rx = c.getLong(c.getColumnIndexOrThrow("rx"))
                    tx = c.getLong(c.getColumnIndexOrThrow("tx"))
                    key = c.text("key")
                })
                list
            }

        private fun Cursor.text(column: String): String? = getString(getColumnIndexOrThrow(column))
    }

    private fun values() = ContentValues().apply {
        put("id", id)
        put("name", name)
        put("route", route)
        put("plugin", plugin)
        put("password", password)
        put("proxyApps", proxyApps)
        put("bypass", bypass)
        put("individual", individual)
        put("rx", rx)
        put("tx", tx)
        put("key", key)
    }

    companion object {
        internal const val TABLE = "Profile"
        internal const val CREATE_TABLE = "CREATE TABLE `Profile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, " +
                "`route` TEXT, `plugin` TEXT, `password` TEXT, `proxyApps` INTEGER NOT NULL, `bypass` INTEGER NOT NULL, " +
                "`individual` TEXT, `rx` INTEGER NOT NULL, `tx` INTEGER NOT NULL, `key` TEXT)"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Profile> {
            override fun createFromParcel(parcel: Parcel) = Profile().apply {
                id = parcel.readLong()
                name = parcel.readString()
                route = parcel.readString() ?: route
                plugin = parcel.readString()
                password = parcel.readString() ?: ""
                proxyApps = parcel.readInt() != 0
                bypass = parcel.readInt() != 0
                individual = parcel.readString() ?: ""
                rx = parcel.readLong()
                tx = parcel.readLong()
                key = parcel.readString()
            }

            override fun newArray(size: Int) = arrayOfNulls<Profile>(size)
        }
    }
}
