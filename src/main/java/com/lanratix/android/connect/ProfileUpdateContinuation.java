package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import app.clash.model.UpdateStatus;

import com.github.kr328.clash.service.l.b;
import com.github.kr328.clash.service.m.e_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

/**
 * Second step for an existing profile: runs c on its UUID and, when it completes, moves on to the
 * done step.
 */
class ProfileUpdateContinuation implements Continuation<Unit> {

    ProfileUpdateContinuation(ProfileFetchCallback callback, b profile) {
        this.callback = callback;
        this.profile = profile;
    }

    final ProfileFetchCallback callback;
    final b profile;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object o) {
        // The status callback ignores progress, so only completion moves the chain forward.
        callback.action.service.c(profile.b(), new e_2() {
            @Override
            public void a(@NonNull UpdateStatus status) {
            }
        }, new ProfileUpdateDoneContinuation(this));
    }

}
