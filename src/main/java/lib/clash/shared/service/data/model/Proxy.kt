package lib.clash.shared.service.data.model

import android.os.Parcel

/** One member of a proxy group: a proxy, a built-in (DIRECT, REJECT) or another group. */
data class Proxy(val name: String, val type: Type) {
    /** [key] is the type's name in a clash configuration file. */
    enum class Type(val key: String) {
        Direct("direct"), Reject("reject"), Shadowsocks("ss"), ShadowsocksR("ssr"), Snell("snell"),
        Socks5("socks5"), Http("http"), Vmess("vmess"), Trojan("trojan"),
        Selector("select"), URLTest("url-test"), Fallback("fallback"), LoadBalance("load-balance"), Relay("relay"),
        Unknown("");

        companion object {
            /**
             * A key not listed, null included, gives Unknown; e.g. of("ss") is Shadowsocks.
             */
            fun of(key: Any?) = values().firstOrNull { it.key == key } ?: Unknown
        }
    }

    /**
     * Not Parcelable itself; it is written only as part of a ProxyGroup.
     */
    fun writeToParcel(dest: Parcel) {
        dest.writeString(name)
        // Parcels carry the enum name, e.g. Shadowsocks, not its key "ss".
        dest.writeString(type.name)
    }

    companion object {
        fun read(source: Parcel) = Proxy(source.readString()!!, Type.valueOf(source.readString()!!))
    }
}
