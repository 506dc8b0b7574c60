package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import lib.clash.shared.service.data.model.FetchStatus;

import com.github.kr328.clash.service.model.ProfileItem;
import com.github.kr328.clash.service.remote.FetchObserver;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

/**
 * Runs commitProfile on the existing profile's UUID, then moves on to the done step.
 */
class ReimportProfileUpdateContinuation implements Continuation<Unit> {

    ReimportProfileUpdateContinuation(ReimportProfileCallback callback, ProfileItem profile) {
        this.callback = callback;
        this.profile = profile;
    }

    final ReimportProfileCallback callback;
    final ProfileItem profile;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object o) {
        // an update that failed (no Unit) is not committed: the chain ends and wakes the waiting thread
        if (o != Unit.INSTANCE) {
            callback.action.wake();
            return;
        }
        // Progress updates are ignored. Only the completion continues the chain.
        callback.action.service.commitProfile(profile.getUuid(), new FetchObserver() {
            @Override
            public void onStatus(@NonNull FetchStatus status) {
            }
        }, new ReimportProfileUpdateDoneContinuation(this));
    }

}
