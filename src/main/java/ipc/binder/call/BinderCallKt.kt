package ipc.binder.call

import android.os.Binder
import android.os.DeadObjectException
import android.os.IBinder
import android.os.IBinder.FLAG_ONEWAY
import android.os.Parcel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * A [Binder] stub that dispatches incoming calls to [onReply] or [onCancel].
 *
 * [transactSuspend] writes it into the request so the remote side can resume the caller.
 *
 *  * [onReply] is called when the remote implementation completes normally or
 *    with an exception. By the time this is called, the reply data is already
 *    available in [Parcel.dataAvail] — consume it immediately in [onReply].
 *  * [onCancel] is called when the remote coroutine was cancelled.
 *
 * @see transactSuspend
 */
private abstract class BinderStub : Binder() {

    /** Called when the remote side completed normally or threw. */
    abstract fun onReply(data: Parcel)

    /** Called when the remote side was cancelled. */
    abstract fun onCancel()

    /**
     * Overrides [Binder.onTransact] to intercept the two stub dispatch codes:
     *  * `2` — delegates to [onCancel]
     *  * `1` — delegates to [onReply]
     *
     * Any other code falls back to the default [Binder.onTransact].
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            2 -> onCancel()
            1 -> onReply(data)
            else -> return super.onTransact(code, data, reply, flags)
        }
        // Both handled codes report the transaction as consumed; returning true stops Binder from
        // treating it as unknown.
        return true
    }
}

/**
 * Coroutine-based IPC caller.
 *
 * Sends [data] to this binder with [code] and suspends until the remote side
 * answers through the stub binder written into [data]; the answer is copied
 * into [reply].
 *
 * @param code     transaction code
 * @param data     parcel holding the request; the reply stub binder is appended to it
 * @param reply    parcel that receives the remote reply data
 * @return `true` once the remote side has replied
 */
suspend fun IBinder.transactSuspend(
    code: Int,
    data: Parcel,
    reply: Parcel,
): Boolean {
    // Unlinks the death recipient; set once the remote stub is known and
    // run in finally.
    var cleanup: () -> Unit = {}

    try {
        return suspendCancellableCoroutine { continuation ->
            val stub = object : BinderStub() {
                /** Remote replied: append data into the caller's [reply] parcel and resume. */
                override fun onReply(incoming: Parcel) {
                    // The incoming parcel belongs to the binder transaction and is reused once
                    // onTransact returns, so its bytes are copied out before resuming rather than
                    // keeping a reference.
                    reply.appendFrom(incoming, 0, incoming.dataAvail())
                    // Rewind so the caller reads the copied reply from the start, including any
                    // exception header written by the handler.
                    reply.setDataPosition(0)
                    continuation.resume(true)
                }

                /** Remote cancelled: cancel this suspended coroutine. */
                override fun onCancel() {
                    continuation.cancel()
                }
            }

            // Write the stub binder into the outgoing data parcel so the remote
            // process can send back a reply or cancellation.
            data.writeStrongBinder(stub)

            // Scratch parcel for the synchronous transaction reply.
            val replyParcel = Parcel.obtain()
            // After readException(), the remote writes its cancel stub binder.
            // Keep a reference so we can unlink the death recipient.
            val remote: IBinder = try {
                // Fire the transaction and wait for the remote to return an ack.
                transact(code, data, replyParcel, 0)
                // Rethrow any exception that the remote side wrote into the reply.
                replyParcel.readException()
                // The remote writes its cancel stub right after writeNoException, so this read
                // must follow readException to line up with the handler's write order.
                replyParcel.readStrongBinder()
            } catch (e: Exception) {
                // Any failure before a cancel stub is known ends the call here; no death link or
                // cancellation hook is installed on this path.
                continuation.resumeWithException(e)
                return@suspendCancellableCoroutine
            } finally {
                // The scratch parcel is recycled on both paths; the remote binder read from it
                // stays usable after recycling.
                replyParcel.recycle()
            }

            // Death recipient: fires if the remote process crashed/killed.
            val link = IBinder.DeathRecipient {
                // A death recipient can fire after the reply already resumed the continuation, and
                // the cancellation path can race it too; whichever resume comes second throws.
                continuation.resumeWithException(DeadObjectException())
            }
            cleanup = {
                try {
                    remote.unlinkToDeath(link, 0)
                } catch (e: Exception) {
                    // Remote already gone; DeathRecipient unregister is a
                    // best-effort op that fails harmlessly on a dead binder.
                }
            }
            // Register the death recipient.
            remote.linkToDeath(link, 0)

            // When this coroutine is cancelled, transact code 1 on the remote
            // cancel stub to propagate cancellation across the process
            // boundary. Exceptions are best-effort: the remote side may have
            // already died.
            continuation.invokeOnCancellation {
                val parcel = Parcel.obtain()
                try {
                    // Code 1 sent to the remote cancel stub maps to cancel there, not to a reply;
                    // a null reply parcel is passed because no answer is read back.
                    remote.transact(1, parcel, null, 0)
                } catch (e: Exception) {
                    // remote already gone — best-effort cancellation
                } finally {
                    parcel.recycle()
                }
            }
        }
    } finally {
        // Cleanup runs even when the caller is cancelled, so unlinking is shielded from
        // cancellation; cleanup is still the empty lambda if the transact failed.
        withContext(NonCancellable) {
            cleanup()
        }
    }
}

/**
 * Receives a remote coroutine request and executes [block] in [CallScopes.main].
 *
 * The caller's reply stub binder is read from [data]. [block] writes its result
 * into a fresh parcel, which is then sent to the caller's stub:
 *
 * | Scenario | Behaviour |
 * | ------------------------------------ | ------------------------------------------------- |
 * | Success | result parcel (the block's writeNoException, then its result) sent with code 1 |
 * | [Exception] (thrown by [block]) | [IllegalArgumentException] with the original message and stack trace, code 1 |
 * | [CancellationException] | code 2 |
 * | [DeadObjectException] (caller dead) | *(silent — caller already gone)* |
 * | Caller process killed | death recipient fires → `job.cancel()` |
 *
 * A cancel stub is written into [reply] so the caller can cancel the job.
 *
 * @param data   parcel containing the caller's reply stub binder
 * @param reply  parcel for writing the cancel stub binder back to the caller
 * @param block  handler code, invoked with the parcel to write its result into
 */
fun handleRequest(data: Parcel, reply: Parcel, block: suspend (Parcel) -> Unit) {
    // ── Read the caller's Stub binder from data ─────────────────────────
    val binder = data.readStrongBinder()
    // Unlinks the death recipient; set after launching and run when the
    // coroutine finishes.
    var cleanup: () -> Unit = {}

    // ── Launch the handler code in CallScopes.main ─────────────────────
    val job = CallScopes.main.launch(start = CoroutineStart.LAZY) {
        // Per-handler scratch for block writes; recycled in finally so
        // parcel memory is freed when the coroutine completes.
        val incoming = Parcel.obtain()
        try {
            try {
                // ── Execute the handler code with (incoming) ─────
                block(incoming)

                // Success: send [incoming] to the caller's stub; the block wrote writeNoException before its result.
                binder.transact(1, incoming, null, FLAG_ONEWAY)
            } catch (e: DeadObjectException) {
                // Caller process gone — no one to reply to.
            } catch (e: Exception) {
                // Report the failure to the caller.
                withContext(NonCancellable) {
                    // CancellationException is an Exception, so it lands in this branch and is
                    // told apart here to send code 2 instead of a reply.
                    if (e is CancellationException) {
                        // Cancelled — tell the caller via code 2.
                        binder.transact(2, incoming, null, FLAG_ONEWAY)
                    } else {
                        // Send the failure as an IllegalArgumentException that keeps
                        // the original message and stack trace.
                        incoming.setDataPosition(0)
                        // The failure is always delivered as IllegalArgumentException, which
                        // Parcel.writeException can serialise; the original type is lost but its
                        // message and stack trace are kept.
                        val failure = IllegalArgumentException(e.message)
                        failure.stackTrace = e.stackTrace
                        incoming.writeException(failure)
                        binder.transact(1, incoming, null, FLAG_ONEWAY)
                    }
                }
            }
        } catch (e: Exception) {
            // Reporting the failure failed; nothing more to tell the caller.
        } finally {
            // Recycle the parcel and unlink the death recipient even when cancelled.
            withContext(NonCancellable) {
                // Recycling happens only after every transact on incoming has returned, so the
                // one-way sends have already copied the data.
                incoming.recycle()
                cleanup()
            }
        }
    }

    // ── Wire up cancellation signalling ─────────────────────────────────

    // Stub the caller uses to cancel this job.
    val stub = object : CancelStub() {
        override fun onCancel() {
            // Job cancellation arrives on the handler coroutine as CancellationException, which
            // then sends code 2 back to the caller.
            job.cancel()
        }
    }

    // DeathRecipient: if the caller process dies while we're still executing,
    // cancel the job.
    val link = IBinder.DeathRecipient { job.cancel() }
    // Assigned after launch but before the lazy job starts (after linkToDeath below), so the
    // coroutine's finally always unlinks the link.
    cleanup = {
        try {
            binder.unlinkToDeath(link, 0)
        } catch (e: Exception) {
            // caller already gone
        }
    }
    // Register the death recipient BEFORE sending anything back — ensures
    // we catch the death even if it happens between launch and write.
    binder.linkToDeath(link, 0)
    job.start()

    // ── Return the cancel stub to the caller via reply ─────────────
    reply.writeNoException()
    // The caller reads an exception header first, then this binder, matching the readException and
    // readStrongBinder order on its side.
    reply.writeStrongBinder(stub)
}
