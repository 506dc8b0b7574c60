package com.lanratix.android.connect;

import app.settings.Settings;
import app.settings.StringDecoder;
import app.config.FetchResult;
import app.fetch.MirrorFetcher;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

class FetchConfigTask implements Runnable {
    final ServerChooseFragment owner;
    final long[] configTime;

    FetchConfigTask(ServerChooseFragment owner, long[] configTime) {
        this.owner = owner;
        this.configTime = configTime;
    }

    @Override
    public void run() {
        if (this.configTime[0] != -1) {
            return;
        }

        MirrorFetcher.INSTANCE.fetchFromMirrors(StringDecoder.decode(""), Settings.getInstance().getDateRoutes(), new Continuation<FetchResult>() {
            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getIO();
            }

            @Override
            public void resumeWith(Object result) {
                if (result instanceof FetchResult) {
                    Settings.getInstance().saveCurrentProfile((FetchResult) result);
                    owner.config = (FetchResult) result;
                }
            }
        });
    }
}
