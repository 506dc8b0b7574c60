package lib.clash.shared.service.data.model

/** Events the app sends the core. */
object Event {
    /** The kind of provider an update event names. */
    enum class Type { Proxy, Rule }
}
