/*
 * Hands the application object to the Bootstrap loader as soon as the base context is attached,
 * before onCreate runs.
 */
package com.lanratix.android

import android.app.Application
import android.content.Context
import d.bootstrap.core.app.loader.Bootstrap

class MainApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        Bootstrap.instance.attach(this)
    }

    override fun onCreate() {
        super.onCreate()
    }
}
