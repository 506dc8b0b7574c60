/*
 * Last step of the reimport path for a newly created profile. Resumed by saveProfile, it follows
 * the back-references through the result, update and UUID steps to the reimport action and wakes
 * the waiting thread, whatever the save returned.
 */
package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

class ReimportProfileUuidUnlockContinuation implements Continuation<Unit> {

    ReimportProfileUuidUnlockContinuation(ReimportProfileUuidResultContinuation resultContinuation) {
        this.resultContinuation = resultContinuation;
    }


    final ReimportProfileUuidResultContinuation resultContinuation;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object result) {
        // wake the thread waiting on the condition
        resultContinuation.updateContinuation.uuidCallback.callback.action.wake();
    }

}
