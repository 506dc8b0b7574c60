/*
 * Null-check helpers. One overload logs the message through IronLog.API and returns false for
 * null. The other returns the value, or the default when the value is null.
 */
package com.ironsource.mediationsdk.c

import com.ironsource.mediationsdk.logger.IronLog

object b {
    @JvmStatic
    @JvmOverloads
    fun a(
        value: Any?,
        errorMessage: String
    ): Boolean = if (value == null) {
        IronLog.API.error(errorMessage)
        false
    } else {
        true
    }

    @JvmStatic
    fun <T : Any> a(value: T?, default: T?): T? = value ?: default
}
