package com.lanratix.ss.remote

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.github.kr328.clash.service.ClashManager
import com.github.kr328.clash.service.ProfileManager
import com.github.kr328.clash.service.remote.ClashServiceStub
import com.github.kr328.clash.service.remote.asBinder

/**
 * The clash service, in its own process: a bind with [ACTION_PROFILES] gets the profile manager,
 * any other bind the clash core (IClashManager).
 */
class ClashCoreService : Service() {
    /**
     * Lazy, so both binders share one ProfileManager, built on first use.
     */
    private val profiles by lazy { ProfileManager(this) }
    private val clash by lazy { ClashManager(this, profiles).asBinder() }
    private val profileManager by lazy { ClashServiceStub(profiles) }

    /**
     * Any other action, null included, gets the core.
     */
    override fun onBind(intent: Intent): IBinder = if (intent.action == ACTION_PROFILES) profileManager else clash

    companion object {
        const val ACTION_PROFILES = "com.lanratix.ss.action.CLASH_PROFILES"
    }
}
