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
 * Profile lookup for reimport. An existing profile is updated in place, if none runs a File-type
 * profile is created.
 */
class ReimportProfileCallback implements Continuation<ProfileItem> {

    ReimportProfileCallback(ReimportProfileAction action) {
        this.action = action;
    }

    final ReimportProfileAction action;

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

            // Existing profiles are written under f_2.b. The creation path uses f_2.c.
            String dirPath = f_2.b(action.context).getAbsolutePath();
            File configDir = new File(dirPath, uuidStr);
            if (!configDir.isDirectory()) configDir.mkdirs();

            // Replaces any earlier config, copying through an 8192 byte buffer.
            File configFile = new File(configDir, StringDecoder.decode("BA4CBxEeQhgDX1w="));
            FilesKt.copyTo(action.importFile, configFile, true, 8 * 1024);
            // Keeps rp so the following steps work on the same profile.
            action.service.updateProfile(rp.getUuid(), action.name, "", 0L, new ReimportProfileUpdateContinuation(this, rp));
        } else if (result != null) {
            // the lookup failed, which is not "no profile": nothing is created and the waiting thread is woken
            action.wake();
        } else {
            action.service.createProfile(ProfileItem.ProfileType.File, action.name, "",
                    new ReimportProfileUuidCallback(this));
        }
    }
}
