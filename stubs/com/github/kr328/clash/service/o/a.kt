// Stands in for the clash engine's service settings: the access-control mode and its package list, kept in shared preferences.
package com.github.kr328.clash.service.o

import android.content.Context

class a(context: Context) {
    private val prefs = context.getSharedPreferences("clash_service", Context.MODE_PRIVATE)

    /** Sets the access-control mode. */
    fun j(mode: com.github.kr328.clash.service.l.a) = prefs.edit().putString("access_control_mode", mode.name).apply()

    /** Sets the packages the access-control mode accepts or denies. */
    fun k(packages: Set<String>) = prefs.edit().putStringSet("access_control_packages", packages).apply()
}
