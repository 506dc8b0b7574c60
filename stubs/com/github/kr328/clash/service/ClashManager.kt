// Stands in for the clash core: it answers from the running profile's configuration file (proxies, proxy groups, mode,
// providers) and keeps the selections and overrides; the tunnel is not built, so no traffic passes and no delay is measured.
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.LogObserver
import lib.clash.shared.service.data.model.Configuration
import lib.clash.shared.service.data.model.Event
import lib.clash.shared.service.data.model.LogMessage
import lib.clash.shared.service.data.model.Proxy
import lib.clash.shared.service.data.model.ProxyGroup
import lib.clash.shared.service.data.model.ProxySort
import lib.clash.shared.service.data.model.RunningState
import lib.clash.shared.service.data.model.RuntimeInfo
import lib.clash.shared.service.data.model.Traffic
import lib.clash.shared.service.data.store.Slot
import java.io.File
import java.util.Properties

class ClashManager(private val context: Context, private val profiles: ProfileManager) : IClashManager {
    private var session = Configuration()
    private val persisted get() = File(context.filesDir, "clash/override.properties")
    private val selected = HashMap<String, String>()
    private var logObserver: LogObserver? = null

    private fun config(): Map<*, *> = profiles.runningConfig()?.let { ProfileManager.load(it) }.orEmpty()

    /** The running profile's groups in file order, then GLOBAL, a selector over every proxy and group. */
    private fun groups(): Map<String, ProxyGroup> {
        val config = config()
        val types = linkedMapOf("DIRECT" to Proxy.Type.Direct, "REJECT" to Proxy.Type.Reject)
        val proxies = (config["proxies"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
        val groups = (config["proxy-groups"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
        (proxies + groups).forEach { types[it["name"].toString()] = Proxy.Type.of(it["type"]) }
        val result = LinkedHashMap<String, ProxyGroup>()
        groups.forEach { group ->
            val members = (group["proxies"] as? List<*>).orEmpty().map { Proxy(it.toString(), types[it.toString()] ?: Proxy.Type.Unknown) }
            result[group["name"].toString()] = ProxyGroup(Proxy.Type.of(group["type"]), members, "")
        }
        result["GLOBAL"] = ProxyGroup(Proxy.Type.Selector, types.map { Proxy(it.key, it.value) }, "")
        return result
    }

    /** Session override, else persisted override, else [fromProfile]. */
    private fun <T> effective(get: (Configuration) -> T?, fromProfile: T): T =
        get(session) ?: get(getConfiguration(Slot.Persist)) ?: fromProfile

    private fun log(level: LogMessage.Level, message: String) {
        val observer = logObserver ?: return
        val threshold = LogMessage.Level.values().firstOrNull { it.name.equals(config()["log-level"] as? String, true) }
        if (level < effective(Configuration::logLevel, threshold ?: LogMessage.Level.Info)) return
        try {
            observer.onLog(LogMessage(level, message, System.currentTimeMillis()))
        } catch (e: Exception) {
            logObserver = null // its process is gone
        }
    }

    override val runningState: RunningState
        get() = RunningState(effective(Configuration::mode,
            RunningState.Mode.values().firstOrNull { it.name.equals(config()["mode"] as? String, true) } ?: RunningState.Mode.Rule))

    override val traffic get() = Traffic(0, 0)
    override val uploadTotal get() = 0L
    override val downloadTotal get() = 0L
    override val runtimeInfo get() = RuntimeInfo(profiles.running()?.name)

    override fun getConfiguration(slot: Slot): Configuration {
        if (slot == Slot.Session) return session.copy()
        if (!persisted.exists()) return Configuration()
        val p = Properties().apply { persisted.inputStream().use { load(it) } }
        return Configuration(p.getProperty("mode")?.let(RunningState.Mode::valueOf), p.getProperty("logLevel")?.let(LogMessage.Level::valueOf))
    }

    override fun setConfiguration(slot: Slot, configuration: Configuration) {
        if (slot == Slot.Session) {
            session = configuration.copy()
        } else {
            val p = Properties()
            configuration.mode?.let { p["mode"] = it.name }
            configuration.logLevel?.let { p["logLevel"] = it.name }
            persisted.parentFile!!.mkdirs()
            persisted.outputStream().use { p.store(it, null) }
        }
        log(LogMessage.Level.Info, "$slot configuration set: $configuration")
    }

    override fun clearConfiguration(slot: Slot) = setConfiguration(slot, Configuration())

    override fun listProxyGroups(excludeNotSelectable: Boolean) =
        groups().filterValues { !excludeNotSelectable || it.type == Proxy.Type.Selector }.keys.toList()

    override fun getProxyGroup(name: String, proxySort: ProxySort): ProxyGroup {
        val group = groups()[name] ?: throw IllegalArgumentException("No proxy group $name")
        // Clash points a url-test group at its fastest member; with no delays measured, this stub
        // reports a non-selector group's first member instead.
        val now = selected["${profiles.running()?.uuid}/$name"] ?: group.proxies.firstOrNull()?.name ?: ""
        return group.copy(proxies = if (proxySort == ProxySort.Title) group.proxies.sortedBy { it.name } else group.proxies, now = now)
    }

    override fun selectProxy(group: String, name: String): Boolean {
        val found = groups()[group]
        if (found?.type != Proxy.Type.Selector || found.proxies.none { it.name == name }) return false
        selected["${profiles.running()?.uuid}/$group"] = name
        log(LogMessage.Level.Info, "[$group] selected $name")
        return true
    }

    override suspend fun healthCheck(group: String) {
        val found = groups()[group] ?: throw IllegalArgumentException("No proxy group $group")
        log(LogMessage.Level.Warning, "[$group] health check of ${found.proxies.size} proxies skipped: no tunnel")
    }

    /**
     * The Clash core reloads a provider from its file or URL; this stub only checks that the
     * running profile declares the name.
     */
    override suspend fun updateProvider(type: Event.Type, name: String) {
        val key = if (type == Event.Type.Proxy) "proxy-providers" else "rule-providers"
        if ((config()[key] as? Map<*, *>)?.containsKey(name) != true) throw IllegalArgumentException("No $type provider $name")
        log(LogMessage.Level.Warning, "[$name] update skipped: no tunnel")
    }

    override fun registerLogObserver(observer: LogObserver?) {
        logObserver = observer
    }
}
