/*
 * Step of the reimport new-profile path that getProfile resumes. A ProfileItem is saved, and the
 * unlock step wakes the waiter afterwards; any other result stops the chain here.
 */
package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import com.github.kr328.clash.service.model.ProfileItem;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

/**
 * Receives the fetched profile and calls saveProfile before the final unlock.
 */
class ReimportProfileUuidResultContinuation implements Continuation<ProfileItem> {

    ReimportProfileUuidResultContinuation(ReimportProfileUuidUpdateContinuation updateContinuation) {
        this.updateContinuation = updateContinuation;
    }

    final ReimportProfileUuidUpdateContinuation updateContinuation;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object result) {
        // A missing profile ends the chain here and wakes the waiter.
        if (result instanceof ProfileItem) {
            // The instanceof test treats both a null result and a failure object as no profile, so
            // either one takes the else branch.
            ProfileItem profile = (ProfileItem) result;
            // The item saved here is the one fetched after commitProfile ran on the new UUID.
            updateContinuation.uuidCallback.callback.action.service.saveProfile(profile,
                    new ReimportProfileUuidUnlockContinuation(this));
        } else {
            updateContinuation.uuidCallback.callback.action.wake();
        }
    }

}
