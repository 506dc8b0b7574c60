/*
 * Binds to ClashCoreService, suspends until the binder arrives, wraps it in a client proxy, runs
 * the block on the given dispatcher and unbinds when the block ends. runIo binds with no action
 * and wraps the binder as an IClashManager, while runIoTask binds with ACTION_PROFILES and wraps
 * it as a ClashService. Each call makes its own binding, so nothing is shared between calls.
 */
package app.vpn.core.clash

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.github.kr328.clash.service.remote.ClashService
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.RemoteClashService
import com.github.kr328.clash.service.remote.RemoteServiceProxy
import com.github.shadowsocks.Core
import com.lanratix.ss.remote.ClashCoreService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/** Runs a block on the given dispatcher with the clash core (runIo) or the clash profile manager (runIoTask). */
object AsyncUtils {
    @JvmStatic
    suspend fun runIo(dispatcher: CoroutineDispatcher, block: suspend (IClashManager) -> Any?): Any? =
        withBinder(dispatcher, null) { block(RemoteServiceProxy(it)) }

    @JvmStatic
    suspend fun runIoTask(dispatcher: CoroutineDispatcher, block: suspend (ClashService) -> Any?): Any? =
        withBinder(dispatcher, ClashCoreService.ACTION_PROFILES) { block(RemoteClashService(it)) }

    private suspend fun withBinder(dispatcher: CoroutineDispatcher, action: String?, block: suspend (IBinder) -> Any?): Any? {
        val context = Core.c()
        var connection: ServiceConnection? = null
        val binder = suspendCancellableCoroutine<IBinder> { cont ->
            connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                    // onServiceConnected can fire again after the service restarts, and resuming a
                    // continuation twice throws, so later calls are ignored.
                    if (cont.isActive) cont.resume(service)
                }

                override fun onServiceDisconnected(name: ComponentName?) {}
            }
            // BIND_AUTO_CREATE starts the service if it isn't running, and the action is all that
            // differs between the two callers' intents.
            context.bindService(Intent(context, ClashCoreService::class.java).setAction(action), connection!!, Context.BIND_AUTO_CREATE)
        }
        try {
            return withContext(dispatcher) { block(binder) }
        } finally {
            // Runs whether the block returns or throws, releasing the binding either way.
            context.unbindService(connection!!)
        }
    }
}
