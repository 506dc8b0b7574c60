package com.github.kr328.clash.service.remote

import android.os.IBinder
import kotlin.reflect.KClass

// The class token only selects the target interface; it is not inspected.
internal fun IBinder.asLogObserver(type: KClass<LogObserver>): LogObserver {
  // A local object is returned as is. Anything else is wrapped so calls go through transact.
  return if (this is LogObserver) this else LogObserverProxy(this)
}

internal fun LogObserver.asBinder(): IBinder {
  // A plain implementation is wrapped in a stub so it can be sent as a binder.
  return if (this is IBinder) this else LogObserverStub(this)
}
