package ipc.binder.call

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Scopes the binder handlers run in; one failed request does not cancel the others. */
object CallScopes {
    /**
     * Runs on the Default pool; nothing here ever cancels this scope.
     */
    val main = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
