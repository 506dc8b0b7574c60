package com.github.kr328.clash.service.remote

import lib.clash.shared.service.data.model.Configuration
import lib.clash.shared.service.data.model.Event
import lib.clash.shared.service.data.model.ProxyGroup
import lib.clash.shared.service.data.model.ProxySort
import lib.clash.shared.service.data.model.RunningState
import lib.clash.shared.service.data.model.RuntimeInfo
import lib.clash.shared.service.data.model.Traffic
import lib.clash.shared.service.data.store.Slot

/** The clash core as the app sees it: its state, the active profile's proxy groups, overrides and log. */
interface IClashManager {
    val runningState: RunningState
    val traffic: Traffic
    val uploadTotal: Long
    val downloadTotal: Long
    val runtimeInfo: RuntimeInfo

    /**
     * Returns the override kept in slot; a field left null keeps the profile's own value.
     */
    fun getConfiguration(slot: Slot): Configuration
    /**
     * Replaces what slot holds with configuration; the other slot is not touched here.
     */
    fun setConfiguration(slot: Slot, configuration: Configuration)
    fun clearConfiguration(slot: Slot)

    /** Names of the proxy groups; with [excludeNotSelectable] only those a proxy can be selected in. */
    fun listProxyGroups(excludeNotSelectable: Boolean): List<String>
    /**
     * proxySort orders the members, either as the profile lists them or by name.
     */
    fun getProxyGroup(name: String, proxySort: ProxySort): ProxyGroup

    /** Selects proxy [name] in selector group [group]; false when the group has no such choice. */
    fun selectProxy(group: String, name: String): Boolean

    /** Health check of the proxies in [group]. */
    suspend fun healthCheck(group: String)

    /** Updates the provider [name] of kind [type]. */
    suspend fun updateProvider(type: Event.Type, name: String)

    fun registerLogObserver(observer: LogObserver?)
}
