package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import com.github.kr328.clash.service.model.ProfileItem;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

/**
 * Receives the fetched profile and calls saveProfile on it before unlocking.
 */
class ProfileUuidResultContinuation implements Continuation<ProfileItem> {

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
        // If no profile comes back, the chain stops here and wakes the waiter.
        if (result instanceof ProfileItem) {
            ProfileItem profile = (ProfileItem) result;
            updateContinuation.uuidCallback.callback.action.service.saveProfile(profile,
                    new ProfileUuidUnlockContinuation(this));
        } else {
            updateContinuation.uuidCallback.callback.action.wake();
        }
    }

}
