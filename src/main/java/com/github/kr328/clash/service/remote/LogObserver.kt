package com.github.kr328.clash.service.remote

import lib.clash.shared.service.data.model.LogMessage

/** Receives the core's log lines. */
interface LogObserver {
    /**
     * Each call carries one log line with its level and time.
     */
    fun onLog(log: LogMessage)
}
