package com.lanratix.ss.remote

/**
 * What the main process hears of the clash side: its service process was (re)created, clash started or stopped.
 * The actions are the package name followed by these suffixes, sent to the app's own package.
 */
object Broadcasts {
    /**
     * Each suffix is prefixed with the package name on both sides, and ClashRemote matches only
     * the suffix.
     */
    const val ACTION_SERVICE_RECREATED = ".intent.action.CLASH_SERVICE_RECREATED"
    const val ACTION_STARTED = ".intent.action.CLASH_STARTED"
    const val ACTION_STOPPED = ".intent.action.CLASH_STOPPED"
    const val EXTRA_STOP_REASON = "stop_reason"

    interface Observer {
        fun onServiceRecreated()
        fun onStarted()
        /**
         * cause is the stop_reason extra, null when the broadcast has none.
         */
        fun onStopped(cause: String?)
        fun onProfileChanged()
        fun onProfileLoaded()
    }
}
