/*
 * Resumed by commitProfile for an existing profile during reimport. The commit result is not
 * checked, so saveProfile runs even after a failed commit.
 */
package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

/**
 * Calls saveProfile with the profile captured at lookup, then hands over to the unlock step.
 */
class ReimportProfileUpdateDoneContinuation implements Continuation<Unit> {

    ReimportProfileUpdateDoneContinuation(ReimportProfileUpdateContinuation updateContinuation) {
        this.updateContinuation = updateContinuation;
    }

    final ReimportProfileUpdateContinuation updateContinuation;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object result) {
        // The item saved is the one read before updateProfile and commitProfile ran; the unlock
        // step then wakes the waiter whatever the save returns.
        updateContinuation.callback.action.service.saveProfile(updateContinuation.profile,
                new ReimportProfileUnlockContinuation(this));
    }

}
