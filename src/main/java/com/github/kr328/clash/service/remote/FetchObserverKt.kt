package com.github.kr328.clash.service.remote

import android.os.IBinder
import kotlin.reflect.KClass

// The class token only selects the target interface; it is not inspected.
internal fun IBinder.asFetchObserver(type: KClass<FetchObserver>): FetchObserver {
  // A local object is returned as is. Anything else is wrapped so calls go through transact.
  return if (this is FetchObserver) this else FetchObserverProxy(this)
}

internal fun FetchObserver.asBinder(): IBinder {
  // A plain implementation is wrapped in a stub so it can be sent as a binder.
  return if (this is IBinder) this else FetchObserverStub(this)
}
