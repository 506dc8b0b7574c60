package com.github.kr328.clash.service.remote

import android.os.IBinder
import kotlin.reflect.KClass

/**
 * Returns the local implementation when the binder lives in this process,
 * otherwise a proxy that forwards calls over the binder.
 */
fun IBinder.asInterface(type: KClass<IClashManager>): IClashManager {
    return this as? IClashManager ?: RemoteServiceProxy(this)
}

/**
 * Reuses the object when it already is a binder; otherwise wraps it in a stub.
 */
fun IClashManager.asBinder(): IBinder {
    return this as? IBinder ?: ClashManagerStub(this)
}
