/*
 * Last step of the reimport path for an existing profile. When saveProfile resumes it, it follows
 * the back-references to the reimport action and wakes the waiting thread. It ignores the result,
 * so a failed save wakes it too.
 */
package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

class ReimportProfileUnlockContinuation implements Continuation<Unit> {


    ReimportProfileUnlockContinuation(ReimportProfileUpdateDoneContinuation doneContinuation) {
        this.doneContinuation = doneContinuation;
    }

    final ReimportProfileUpdateDoneContinuation doneContinuation;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object result) {
        // wake the thread waiting on the condition
        doneContinuation.updateContinuation.callback.action.wake();
    }

}
