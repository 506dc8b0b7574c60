package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import com.github.kr328.clash.service.remote.FetchObserver;
import com.github.kr328.clash.service.p.f_2;

import lib.clash.shared.service.data.model.FetchStatus;
import app.settings.StringDecoder;

import java.io.File;
import java.util.UUID;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.io.FilesKt;

import kotlinx.coroutines.Dispatchers;

/**
 * Runs after a new profile is created. It places the imported file under that profile's UUID and
 * then runs commitProfile on it.
 */
class ProfileUuidCallback implements Continuation<UUID> {

    ProfileUuidCallback(ProfileFetchCallback callback) {
        this.callback = callback;
    }

    final ProfileFetchCallback callback;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object result) {
        // Any result other than a UUID (the creation failed) ends the chain here and wakes the waiter.
        if (result instanceof UUID) {
            UUID uuid = (UUID) result;

            String uuidStr = uuid.toString();

            // Uses the f_2.c directory, not f_2.b as the existing-profile path does.
            String dirPath = f_2.c(callback.action.context).getAbsolutePath();
            File configDir = new File(dirPath, uuidStr);
            if (!configDir.isDirectory()) configDir.mkdirs();

            // Overwrite is true and the copy buffer is 8192 bytes.
            File configFile = new File(configDir, StringDecoder.decode("BA4CBxEeQhgDX1w="));
            FilesKt.copyTo(callback.action.importFile, configFile, true, 8 * 1024);
            callback.action.service.commitProfile(uuid, new FetchObserver() {
                @Override
                public void onStatus(@NonNull FetchStatus status) {

                }
            }, new ProfileUuidUpdateContinuation(this, uuid));
        } else {
            callback.action.wake();
        }
    }
}
