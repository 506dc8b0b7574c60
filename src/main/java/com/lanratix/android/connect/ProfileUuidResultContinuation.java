package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import com.github.kr328.clash.service.l.b;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

/**
 * Receives the fetched profile and calls k on it before unlocking.
 */
class ProfileUuidResultContinuation implements Continuation<b> {

    ProfileUuidResultContinuation(ProfileUuidUpdateContinuation updateContinuation) {
        this.updateContinuation = updateContinuation;
    }

    final ProfileUuidUpdateContinuation updateContinuation;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object result) {
        // If no profile comes back, the chain stops and the waiter is never woken.
        if (result instanceof b) {
            b profile = (b) result;
            updateContinuation.uuidCallback.callback.action.service.k(profile,
                    new ProfileUuidUnlockContinuation(this));
        }
    }

}
