package com.github.kr328.clash.service.remote

import lib.clash.shared.service.data.model.FetchStatus

/** Receives the progress of a profile commit. */
interface FetchObserver {
    /**
     * Each call carries the step running and how far it has got, out of max.
     */
    fun onStatus(status: FetchStatus)
}
