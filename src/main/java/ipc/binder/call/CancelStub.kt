package ipc.binder.call

import android.os.Binder
import android.os.Parcel

/** Handed back by [handleRequest]; the caller transacts code 1 on it to cancel the request. */
abstract class CancelStub : Binder() {
    abstract fun onCancel()

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Other codes go to Binder's own handling.
        if (code != 1) return super.onTransact(code, data, reply, flags)
        // Any data sent with the call is ignored.
        onCancel()
        return true
    }
}
