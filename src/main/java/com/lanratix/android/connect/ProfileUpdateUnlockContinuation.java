/*
 * Last step of the existing-profile import. When saveProfile resumes it, it follows the
 * back-references to the import action and wakes the waiting thread. The result is ignored, so a
 * failed save also wakes it.
 */
package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

class ProfileUpdateUnlockContinuation implements Continuation<Unit> {

    ProfileUpdateUnlockContinuation(ProfileUpdateDoneContinuation doneContinuation) {
        this.doneContinuation = doneContinuation;
    }

    final ProfileUpdateDoneContinuation doneContinuation;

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
