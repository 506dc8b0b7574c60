// Stands in for the shadowsocks engine's DataStore: the engine's settings, kept as key/value pairs in
// PrivateDatabase's public table and handed to the preference screens as a PreferenceDataStore. Members keep the
// names the app calls them by.
package com.github.shadowsocks.preference

import androidx.preference.PreferenceDataStore
import com.github.shadowsocks.database.KeyValuePair
import com.github.shadowsocks.database.PrivateDatabase
import java.net.InetSocketAddress
import java.net.SocketAddress

object DataStore {
    private val store by lazy { Store(PrivateDatabase.publicKvPairDao) }

    internal var profileId: Long
        get() = store.getString("profileId", null)?.toLong() ?: 0L
        set(value) = store.putString("profileId", value.toString())

    /** The store the app reads and writes. */
    fun s(): PreferenceDataStore = store

    /** The store the preference screens use. */
    fun o(): PreferenceDataStore = store

    /** Writes the defaults the preference screens show, where nothing is stored yet. */
    fun x() {
        if (store.getString("serviceMode", null) == null) store.putString("serviceMode", t())
        if (store.getString("portProxy", null) == null) store.putString("portProxy", "1080")
    }

    /** bypass */
    fun a() = store.getBoolean("bypass", false)

    /** proxyApps */
    fun r() = store.getBoolean("proxyApps", false)

    /** individual: the apps' package names, one a line */
    fun f(): String = store.getString("individual", null) ?: ""

    /** serviceMode */
    fun t(): String = store.getString("serviceMode", null) ?: "vpn"

    /** tcpFastOpen */
    fun u() = store.getBoolean("tcp_fastopen", false)

    /** The local SOCKS proxy's address. */
    fun q(): SocketAddress = InetSocketAddress("127.0.0.1", (store.getString("portProxy", null) ?: "1080").toInt())

    /** The address the local proxy listens on. */
    fun g(): String = if (store.getBoolean("shareOverLan", false)) "0.0.0.0" else "127.0.0.1"

    /** Sets the plugin. */
    fun C(plugin: String?) = store.putString("plugin", plugin)

    /** Marks the profile as changed. */
    fun z(dirty: Boolean) = store.putBoolean("profileDirty", dirty)

    private class Store(private val dao: KeyValuePair.Dao) : PreferenceDataStore() {
        override fun getBoolean(key: String, defValue: Boolean) = dao.get(key)?.a() ?: defValue

        override fun putBoolean(key: String, value: Boolean) {
            dao.a(KeyValuePair(key).apply { o(value) })
        }

        override fun getString(key: String, defValue: String?) = dao.get(key)?.f() ?: defValue

        override fun putString(key: String, value: String?) {
            if (value == null) dao.delete(key) else dao.a(KeyValuePair(key).apply { m(value) })
        }
    }
}
