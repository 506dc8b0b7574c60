/*
 * Resumed by commitProfile on the new profile. The commit result is ignored, so getProfile runs
 * even after a failed commit.
 */
package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

/**
 * After commitProfile completes, this step fetches the new profile by its UUID.
 */
class ReimportProfileUuidUpdateContinuation implements Continuation<Unit> {

    ReimportProfileUuidUpdateContinuation(ReimportProfileUuidCallback uuidCallback, UUID uuid) {
        this.uuidCallback = uuidCallback;
        this.uuid = uuid;
    }

    final ReimportProfileUuidCallback uuidCallback;
    /**
     * Kept from the creation step because the Unit that commitProfile resumes with carries no
     * UUID.
     */
    final UUID uuid;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object result) {
        // The fetched item goes to ReimportProfileUuidResultContinuation, which saves it or wakes
        // the waiter.
        uuidCallback.callback.action.service.getProfile(uuid, new ReimportProfileUuidResultContinuation(this));
    }

}
