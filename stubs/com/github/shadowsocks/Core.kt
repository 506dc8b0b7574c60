// Stands in for the shadowsocks engine's Core: the app context, the current profile and the VPN service's
// controls. No tunnel is built: starting moves the service state to Connected and stopping to Stopped, reported
// to every ShadowsocksConnection (e.c_2) callback. Members keep the names the app calls them by.
package com.github.shadowsocks

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.work.Configuration
import com.github.shadowsocks.bg.g_2
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.e.c_2
import com.github.shadowsocks.preference.DataStore
import kotlin.reflect.KClass

object Core {
    private lateinit var app: Application
    internal var state = g_2.Stopped
    internal val callbacks = ArrayList<c_2.a>()
    internal val handler by lazy { Handler(Looper.getMainLooper()) }

    val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    /** configureClass is the screen the service's notification would open; the stand-in shows none. */
    @Suppress("UNUSED_PARAMETER")
    fun init(app: Application, configureClass: KClass<out Any>) {
        this.app = app
    }

    /** The app. */
    fun c(): Application = app

    /** The current profile, null when none is stored under the selected id. */
    fun f(): ProfileManager.ExpandedProfile? = ProfileManager.getProfile(DataStore.profileId)?.let {
        ProfileManager.ExpandedProfile(it)
    }

    /** Selects the profile the service runs. */
    fun y(id: Long) {
        DataStore.profileId = id
    }

    /** Starts the service: Connected with the current profile, or Stopped when there is none. */
    fun w() {
        val profile = f()?.main
        // Jumps straight to Connected, where the shadowsocks engine reports Connecting first.
        if (profile == null) report(g_2.Stopped, null, "No profile selected") else report(g_2.Connected, profile.name, null)
    }

    /** Reloads the service with the current profile. */
    fun t() = w()

    /** Stops the service. */
    fun x() = report(g_2.Stopped, f()?.main?.name, null)

    /** On a configuration change: the stand-in shows no notification, so it has no channel names to refresh. */
    fun z() {}

    private fun report(newState: g_2, profileName: String?, msg: String?) {
        state = newState
        handler.post { for (callback in ArrayList(callbacks)) callback.q(newState, profileName, msg) }
    }
}
