package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

/**
 * Third step for an existing profile: calls saveProfile with the profile, after which the unlock step
 * signals the waiter.
 */
class ProfileUpdateDoneContinuation implements Continuation<Unit> {

    ProfileUpdateDoneContinuation(ProfileUpdateContinuation updateContinuation) {
        this.updateContinuation = updateContinuation;
    }

    final ProfileUpdateContinuation updateContinuation;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object result) {
        // Passes the profile captured at lookup, not a freshly fetched copy.
        updateContinuation.callback.action.service.saveProfile(updateContinuation.profile,
                new ProfileUpdateUnlockContinuation(this));
    }

}
