/*
 * Resumed by commitProfile on a newly created profile, it ignores the commit result and calls
 * getProfile, passing the answer to ProfileUuidResultContinuation.
 */
package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

/**
 * After commitProfile finishes on a new profile, this step fetches the profile by UUID.
 */
class ProfileUuidUpdateContinuation implements Continuation<Unit> {

    ProfileUuidUpdateContinuation(ProfileUuidCallback uuidCallback, UUID uuid) {
        this.uuidCallback = uuidCallback;
        this.uuid = uuid;
    }

    final ProfileUuidCallback uuidCallback;
    /**
     * Carried over from the creation step because commitProfile resumes with Unit, which carries
     * no UUID.
     */
    final UUID uuid;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object result) {
        uuidCallback.callback.action.service.getProfile(uuid, new ProfileUuidResultContinuation(this));
    }

}
