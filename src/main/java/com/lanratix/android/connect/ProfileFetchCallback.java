package com.lanratix.android.connect;

import androidx.annotation.NonNull;

import com.github.kr328.clash.service.model.ProfileItem;
import com.github.kr328.clash.service.p.f_2;

import app.settings.StringDecoder;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.io.FilesKt;

import kotlinx.coroutines.Dispatchers;

/**
 * Handles the profile lookup. A found profile is overwritten in place, if none is found a new File-type
 * profile is created.
 */
class ProfileFetchCallback implements Continuation<ProfileItem> {

    ProfileFetchCallback(ImportProfileAction action) {
        this.action = action;
    }

    final ImportProfileAction action;

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NonNull Object result) {
        if (result instanceof ProfileItem) {
            ProfileItem rp = (ProfileItem) result;

            String uuidStr = rp.getUuid().toString();

            // Writes under the directory from f_2.b. New profiles use f_2.c instead.
            String dirPath = f_2.b(action.context).getAbsolutePath();
            File configDir = new File(dirPath, uuidStr);
            if (!configDir.isDirectory()) configDir.mkdirs();

            // Overwrite is true, so an earlier config for this profile is replaced. Copying uses
            // an 8192 byte buffer.
            File configFile = new File(configDir, StringDecoder.decode("BA4CBxEeQhgDX1w="));
            FilesKt.copyTo(action.importFile, configFile, true, 8 * 1024);
            // Passes rp so that later steps can reuse the same profile.
            action.service.updateProfile(rp.getUuid(), action.name, "", 0L, new ProfileUpdateContinuation(this, rp));
        } else if (result != null) {
            // the lookup failed, which is not "no profile": nothing is created and the waiting thread is woken
            action.wake();
        } else {
            action.service.createProfile(ProfileItem.ProfileType.File, action.name, "",
                    new ProfileUuidCallback(this));
        }
    }
}
