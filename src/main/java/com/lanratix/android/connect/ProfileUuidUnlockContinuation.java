/*
 * Last step of the new-profile import. When saveProfile resumes it, it follows the back-references
 * through the result, update and UUID steps to the import action and wakes the waiting thread,
 * whether or not the save succeeded.
 */
package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

class ProfileUuidUnlockContinuation implements Continuation<Unit> {

    ProfileUuidUnlockContinuation(ProfileUuidResultContinuation resultContinuation) {
        this.resultContinuation = resultContinuation;
    }

    final ProfileUuidResultContinuation resultContinuation;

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
