/*
 * Sets up the application object of a proxy app. On start it initializes Core, the Facebook SDK,
 * analytics and telemetry in every process, then branches by process name. The saved profile from
 * Settings, when there is one, supplies the REST timeout, the NtED parameters, the ad mute flag
 * and the banner id; otherwise fixed defaults are used. Only the com.lanratix.ss process tracks
 * live activities, starts ads, reports a crash saved by the previous run and installs a crash
 * handler on the main thread. That handler saves each crash for the next start and counts crashes,
 * wiping stored data after repeated quick crashes.
 */
package com.lanratix.shadowsocks

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.nt.NtED
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import com.facebook.FacebookSdk
import com.lanratix.android.MainActivityV3
import com.lanratix.ss.remote.RemoteBridge
import com.github.kr328.clash.service.p.b
import com.github.shadowsocks.Core
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.preference.DataStore
import com.microsoft.appcenter.analytics.Analytics as AppCenterAnalytics
import com.microsoft.appcenter.crashes.Crashes
import ads.mediation.AdManager2
import ads.mediation.AppOpenAdManager
import app.core.ads.AdIds
import app.settings.Settings
import app.settings.analytics.Analytics
import app.network.ApiClient
import app.config.FetchResult
import app.net.NetworkClient
import app.diagnostics.ProcessUtil
import app.diagnostics.StackTraceUtil
import app.crypto.SecureStorage
import shared.recovery.runtime.process.host.LaunchIntentHolder
import shared.recovery.runtime.process.host.utils.ProcessInfo
import shared.telemetry.reporting.TelemetryStarter

class App : Application(), Configuration.Provider {
    private val core = Core
    /**
     * Activities of the main process, added on creation and removed on destruction by the
     * callbacks registered in onCreate; it stays empty in other processes, where no callbacks are
     * registered.
     */
    private val activities = ArrayList<Activity>()

    /**
     * Finds this process's name by matching its pid against the running app processes; returns
     * null when the context, the service or its process list is missing, or when no entry matches.
     */
    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager?
        for (process in manager?.runningAppProcesses ?: return null) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName
            }
        }
        return null
    }

    /**
     * Calls finish on every tracked activity, then empties the list at once instead of waiting for
     * each onActivityDestroyed to remove its entry.
     */
    fun finishAllActivities() {
        for (activity in activities) activity.finish()
        activities.clear()
    }
    /**
     * WorkManager reads its configuration from Core rather than from a Configuration built here.
     */
    override fun getWorkManagerConfiguration(): Configuration = core.workManagerConfiguration

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        Core.z()
    }
    override fun onCreate() {
        super.onCreate()

        // Core.init runs first, in every process, and receives MainActivityV3's class.
        Core.init(this, MainActivityV3::class)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        AdManager2.configureAdSettings(this)
        FacebookSdk.G("YOUR_FACEBOOK_APP_ID")
        FacebookSdk.D(this)
        FacebookSdk.F(true)
        FacebookSdk.I(true)
        FacebookSdk.H(true)
        FacebookSdk.c()
        Analytics.initialize(this,this)
        if (!TelemetryStarter.isConfigured()) {
            TelemetryStarter.start(this, "YOUR_APP_CENTER_SECRET", AppCenterAnalytics::class.java, Crashes::class.java)
        }

        // From Android P, WebView in different processes of one app may not share a data
        // directory, so each non-main process uses its own name as the suffix. The call has to
        // come before any WebView is created in the process; an exception is printed rather than
        // stopping startup.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.P) {
            // A null name falls back to the main process name, so no suffix is set.
            var processName: String = getProcessName(this) ?: "com.lanratix.ss"
            //启用WebView多进程支持
            if ("com.lanratix.ss" != processName) {
                try {
                    WebView.setDataDirectorySuffix(processName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // May be null; the branch further down then uses fixed defaults.
        var currentSettings: FetchResult? = Settings.getInstance().getCurrentProfile()

        // the main screen, opened in a new, cleared task
        LaunchIntentHolder.init(this)
        // Set in every process, before the process-specific branch.
        LaunchIntentHolder.setIntent(
            Intent().setComponent(
                ComponentName(
                    this,
                    MainActivityV3::class.java
                )
            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        // Read through ProcessInfo; the main process is the one whose name equals the package
        // name.
        var processName: String? = ProcessInfo.getName(this)
        Log.i("ProxyInstance", "Process $processName started")

        val packageName: String = this.packageName
        // the main process and the other processes start different parts
        if (packageName == processName) {
            RemoteBridge.start()
        } else {
            b.g(this)
        }

        // Stays false without a profile, so ads are then not muted.
        var isAdMute = false
        if (null != currentSettings) {
            ApiClient.configure(this, currentSettings.getRestTimeout())
            NtED.init(currentSettings.getBlso(), currentSettings.getBlsoEx())
            isAdMute = currentSettings.isAdMute()
            val bannerIds = currentSettings.getAdsIdMap()?.get("key_admob_banner_id")
            // Only the first id of the list is used; a missing or empty list leaves
            // AdIds.admobBannerId unchanged.
            if (bannerIds != null && bannerIds.isNotEmpty()) {
                AdIds.admobBannerId = bannerIds[0]
            }
        } else {
            // Without a profile, a timeout of 10000 and fixed NtED values are used.
            ApiClient.configure(this, 10000)
            NtED.init(1, "U1R0UU92eTNDSDMzaWZpRDhhcVhtdz09")
        }
        // 初始化网络请求组件
        NetworkClient.init(this)
        // The rest of this setup runs only in the com.lanratix.ss process.
        if (ProcessUtil.isCurrentProcess(this, "com.lanratix.ss")) {
            DataStore.s().putBoolean("shareOverLan", false)

            val storage: SecureStorage = SecureStorage.getInstance()
            storage.init(this)

            registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    activities.add(activity)
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityResumed(activity: Activity) {
                }

                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                    activities.remove(activity)
                }
            })

            AdManager2.configureAdSettings(this)
            // Initialize ads
            AdManager2.initializeAds(this, "YOUR_ADMOB_APP_ID", isAdMute)
            AppOpenAdManager.initialize(this, "YOUR_ADMOB_APP_OPEN_UNIT_ID").loadAd()
            AdManager2.prepare(this, "YOUR_AD_NETWORK_APP_ID")

            // Crash details written by handleUncaughtException in an earlier run are reported once
            // here, then removed.
            val sharedPreferences = getSharedPreferences("crash", Context.MODE_PRIVATE)
            try {
                val crashString = sharedPreferences.getString("crash_string", null)
                val crashException = sharedPreferences.getString("crash_exception", null)
                // Both keys must be non-empty; if only one of them was written, nothing is logged
                // and both keys stay.
                if (!TextUtils.isEmpty(crashString) && !TextUtils.isEmpty(crashException)) {
                    Analytics.getInstance().logEventWithParams(
                        crashException!!,
                        Bundle().also {
                            it.putString("stack", crashString)
                        }
                    )
                    sharedPreferences.edit()
                        .remove("crash_string").remove("crash_exception")
                        .apply()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the whole crash file is cleared, which also resets the crash count
                // and the timestamp.
                sharedPreferences.edit().clear().apply()
            }
            // Keeps the previous handler so that the new one can pass the crash on. The new
            // handler is installed only on the thread running onCreate, the main thread.
            val handler: Thread.UncaughtExceptionHandler? =
                Thread.currentThread().uncaughtExceptionHandler
            Thread.currentThread().uncaughtExceptionHandler =
                Thread.UncaughtExceptionHandler { thread, throwable ->
                    handleUncaughtException(this@App, handler, thread, throwable)
                }
        }

        // Checked last, after all setup, in every process: an APK built as debuggable throws here,
        // ending startup.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) throw IllegalStateException(
            "release version can't debug"
        )
    }

    companion object {
            /**
             * Reports the crash, stores it for the next start and counts crashes that follow each
             * other closely, then passes the crash to the previous handler, if there is one.
             */
            private fun handleUncaughtException(
            app: App,
            originHandler: Thread.UncaughtExceptionHandler?,
            thread: Thread,
            throwable: Throwable
            ) {
                Analytics.getInstance().logEventWithParams(
                    throwable.toString(),
                    Bundle().also {
                        it.putString(
                            "stack",
                            StackTraceUtil.getThrowableTrace(throwable)
                        )
                    })
                val sp = app.getSharedPreferences("crash", Context.MODE_PRIVATE)
                // Written with apply, unlike the counters below, which use commit to write
                // synchronously.
                sp.edit().putString("crash_exception", throwable.toString()).apply()
                sp.edit()
                    .putString(
                        "crash_string",
                        StackTraceUtil.getThrowableTrace(throwable)
                    )
                    .apply()
                var count = sp.getInt("key_crash_count", 0)
                // With no stored time the current time is used, so the first crash counts as
                // within the window.
                val ts = sp.getLong("key_ts", System.currentTimeMillis())
                // The window is measured from the previous crash: a crash 10000 ms or more after
                // it restarts the count at 0. For example, crashes at 0 s, 4 s and 8 s store
                // counts 1 and 2, and the third finds 2 and wipes.
                count = if (System.currentTimeMillis() - ts < 10_000) {
                    count
                } else {
                    0
                }
                // after repeated crashes in a short time the stored data is wiped
                if (count >= 2) {
                    // Wipes the database, the cached settings files and the SecureStorage key
                    // files, then resets the count and the time. A stored time of 0 makes the next
                    // crash start a fresh count.
                    PrivateDatabase.b().deleteAll()
                    Settings.getInstance().deleteCacheFiles(app)
                    SecureStorage.getInstance().deleteKeyFiles()
                    sp.edit().putInt("key_crash_count", 0)
                        .putLong("key_ts", 0)
                        .commit()
                } else {
                    sp.edit().putInt("key_crash_count", ++count)
                        .putLong("key_ts", System.currentTimeMillis()).commit()
                }
                // Called last, so the stored data is already written when the previous handler
                // runs.
                originHandler?.uncaughtException(thread, throwable)
            }
    }

    /**
     * Runs only if the runtime finalizes this App object; it clears the launch intent set in
     * onCreate.
     */
    protected fun finalize() {
        LaunchIntentHolder.clear()
    }
}
