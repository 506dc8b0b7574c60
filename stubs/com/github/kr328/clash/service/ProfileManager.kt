// Stands in for the clash engine's profile manager: each profile is a folder (its configuration file and a properties file)
// under the app's files dir, created and edited as pending, committed into the imported ones; one of them is active.
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.service.model.ProfileItem
import com.github.kr328.clash.service.model.ProfileItem.ProfileType
import com.github.kr328.clash.service.p.f_2
import com.github.kr328.clash.service.remote.ClashService
import com.github.kr328.clash.service.remote.FetchObserver
import lib.clash.shared.service.data.model.FetchStatus
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.net.URL
import java.util.Properties
import java.util.UUID

class ProfileManager(private val context: Context) : ClashService {
    private val active get() = File(context.filesDir, "clash/active")

    private fun imported(uuid: UUID) = File(f_2.b(context), uuid.toString())
    private fun pending(uuid: UUID) = File(f_2.c(context), uuid.toString())

    /** The running profile, or null when none is active. */
    fun running(): ProfileItem? = active.takeIf { it.exists() }?.let { read(imported(UUID.fromString(it.readText()))) }

    /** The running profile's configuration file. */
    fun runningConfig(): File? = running()?.let { File(imported(it.uuid), CONFIG) }

    private fun read(dir: File): ProfileItem? {
        val file = File(dir, META)
        if (!file.exists()) return null
        val p = Properties().apply { file.inputStream().use { load(it) } }
        return ProfileItem(UUID.fromString(dir.name), p.getProperty("name"), ProfileType.valueOf(p.getProperty("type")),
            p.getProperty("source"), p.getProperty("interval").toLong())
    }

    private fun write(dir: File, item: ProfileItem) {
        dir.mkdirs()
        val p = Properties()
        p["name"] = item.name
        p["type"] = item.type.name
        p["source"] = item.source
        p["interval"] = item.interval.toString()
        File(dir, META).outputStream().use { p.store(it, null) }
    }

    override suspend fun getProfile(uuid: UUID) = read(imported(uuid)) ?: read(pending(uuid))

    override suspend fun updateProfile(uuid: UUID, name: String, source: String, interval: Long) {
        if (!pending(uuid).exists()) imported(uuid).copyRecursively(pending(uuid))
        val item = read(pending(uuid)) ?: throw IllegalArgumentException("No profile $uuid")
        write(pending(uuid), item.copy(name = name, source = source, interval = interval))
    }

    override suspend fun commitProfile(uuid: UUID, observer: FetchObserver?) {
        val item = read(pending(uuid)) ?: throw IllegalArgumentException("No pending profile $uuid")
        val config = File(pending(uuid), CONFIG)
        if (item.type == ProfileType.Url) {
            observer?.onStatus(FetchStatus(FetchStatus.Action.FetchConfiguration, 0, 1))
            URL(item.source).openStream().use { input -> config.outputStream().use { input.copyTo(it) } }
        }
        observer?.onStatus(FetchStatus(FetchStatus.Action.Verifying, 0, 1))
        load(config)
        imported(uuid).deleteRecursively()
        imported(uuid).parentFile!!.mkdirs()
        if (!pending(uuid).renameTo(imported(uuid))) throw IllegalStateException("Cannot import profile $uuid")
        observer?.onStatus(FetchStatus(FetchStatus.Action.Verifying, 1, 1))
    }

    override suspend fun cloneProfile(uuid: UUID): UUID {
        val clone = UUID.randomUUID()
        imported(uuid).copyRecursively(pending(clone))
        return clone
    }

    override suspend fun createProfile(type: ProfileType, name: String, source: String): UUID {
        val uuid = UUID.randomUUID()
        write(pending(uuid), ProfileItem(uuid, name, type, source, 0))
        return uuid
    }

    override suspend fun activateProfile(uuid: UUID) {
        if (!File(imported(uuid), CONFIG).exists()) throw IllegalArgumentException("Profile $uuid is not imported")
        active.writeText(uuid.toString())
    }

    override suspend fun getRunningProfile() = running()

    override suspend fun getProfiles() =
        listOf(f_2.b(context), f_2.c(context)).flatMap { it.listFiles()?.asList().orEmpty() }.mapNotNull { read(it) }.distinctBy { it.uuid }

    override suspend fun deleteProfile(uuid: UUID) {
        if (running()?.uuid == uuid) active.delete()
        imported(uuid).deleteRecursively()
        pending(uuid).deleteRecursively()
    }

    override suspend fun refreshProfile(uuid: UUID) {
        val item = getProfile(uuid) ?: throw IllegalArgumentException("No profile $uuid")
        updateProfile(uuid, item.name, item.source, item.interval)
        commitProfile(uuid, null)
    }

    override suspend fun saveProfile(item: ProfileItem) {
        activateProfile(item.uuid)
        write(imported(item.uuid), item)
    }

    companion object {
        /** A profile's clash configuration, in its folder. */
        const val CONFIG = "config.yaml"
        private const val META = "profile.properties"

        /** Reads a clash configuration; throws when it is missing or is not a YAML mapping. */
        fun load(file: File): Map<*, *> =
            file.reader().use { Yaml().load<Any?>(it) } as? Map<*, *> ?: throw IllegalArgumentException("Invalid configuration ${file.name}")
    }
}
