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
 * Second step for an existing profile: runs commitProfile on its UUID and, when it completes, moves on to the
 * done step.
 */
class ProfileUpdateContinuation implements Continuation<Unit> {

    ProfileUpdateContinuation(ProfileFetchCallback callback, ProfileItem profile) {
        this.callback = callback;
        this.profile = profile;
    }

    final ProfileFetchCallback callback;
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
        // The status callback ignores progress, so only completion moves the chain forward.
        callback.action.service.commitProfile(profile.getUuid(), new FetchObserver() {
            @Override
            public void onStatus(@NonNull FetchStatus status) {
            }
        }, new ProfileUpdateDoneContinuation(this));
    }

}
