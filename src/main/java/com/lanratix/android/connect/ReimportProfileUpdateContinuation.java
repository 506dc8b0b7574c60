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
 * Runs c on the existing profile's UUID, then moves on to the done step.
 */
class ReimportProfileUpdateContinuation implements Continuation<Unit> {

    ReimportProfileUpdateContinuation(ReimportProfileCallback callback, b profile) {
        this.callback = callback;
        this.profile = profile;
    }

    final ReimportProfileCallback callback;
    final b profile;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object o) {
        // Progress updates are ignored. Only the completion continues the chain.
        callback.action.service.c(profile.b(), new e_2() {
            @Override
            public void a(@NonNull UpdateStatus status) {
            }
        }, new ReimportProfileUpdateDoneContinuation(this));
    }

}
