// Stands in for the clash engine's start-up call in its own process: tells the app's processes that the clash service process was (re)created.
package com.github.kr328.clash.service.p

import android.content.Context
import android.content.Intent

object b {
    @JvmStatic
    fun g(context: Context) {
        context.sendBroadcast(Intent(context.packageName + ".intent.action.CLASH_SERVICE_RECREATED").setPackage(context.packageName))
    }
}
