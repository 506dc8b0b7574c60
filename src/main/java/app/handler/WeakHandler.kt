/*
 * Handler that holds its listener only through a weak reference, so queued messages do not keep
 * the listener reachable. Once the listener is collected, incoming messages are dropped.
 */
package app.handler

import android.os.Handler
import android.os.Message

import java.lang.ref.WeakReference

class WeakHandler<T : WeakHandler.MessageListener>(listener: T) : Handler() {
    private var hostRef: WeakReference<T>? = null;

    init {
        this.hostRef = WeakReference<T>(listener)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val listener = hostRef?.get() ?: return
        listener.handleMessage(msg)
    }

    interface MessageListener {
        fun handleMessage(msg: Message)
    }
}
