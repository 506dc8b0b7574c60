// Stands in for the clash engine's profile folders: imported (committed) and pending (being edited) profiles, one folder per UUID.
package com.github.kr328.clash.service.p

import android.content.Context
import java.io.File

object f_2 {
    /** Imported profiles. */
    @JvmStatic
    fun b(context: Context) = File(context.filesDir, "clash/imported")

    /** Pending profiles, until they are committed. */
    @JvmStatic
    fun c(context: Context) = File(context.filesDir, "clash/pending")
}
