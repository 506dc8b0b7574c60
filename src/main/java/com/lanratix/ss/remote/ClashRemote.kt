/*
 * One instance serves the whole process. dispatch matches an action by suffix, updates isRunning
 * first and then calls each observer.
 */
package com.lanratix.ss.remote

import android.content.Intent

/**
 * The main process's view of clash: whether it runs, and the observers told of its broadcasts (RemoteBridge hands
 * them on, on the main thread).
 */
class ClashRemote private constructor() {
    /**
     * Keeps registration order and ignores adding the same observer twice.
     */
    private val observers = LinkedHashSet<Broadcasts.Observer>()

    /**
     * Stays false until a started broadcast arrives in this process.
     */
    var isRunning = false
        private set

    fun addObserver(observer: Broadcasts.Observer) {
        observers.add(observer)
    }

    fun removeObserver(observer: Broadcasts.Observer) {
        observers.remove(observer)
    }

    internal fun dispatch(action: String, intent: Intent) {
        // Actions matching none of the three suffixes are ignored.
        when {
            action.endsWith(Broadcasts.ACTION_SERVICE_RECREATED) -> {
                isRunning = false
                // Iterating a copy lets an observer add or remove observers from inside its
                // callback.
                observers.toList().forEach { it.onServiceRecreated() }
            }
            action.endsWith(Broadcasts.ACTION_STARTED) -> {
                isRunning = true
                observers.toList().forEach { it.onStarted() }
            }
            action.endsWith(Broadcasts.ACTION_STOPPED) -> {
                isRunning = false
                // The reason is null when the broadcast carries no stop_reason extra.
                observers.toList().forEach { it.onStopped(intent.getStringExtra(Broadcasts.EXTRA_STOP_REASON)) }
            }
        }
    }

    companion object {
        private val instance = ClashRemote()

        fun getInstance(): ClashRemote = instance
    }
}
