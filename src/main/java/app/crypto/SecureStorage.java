package app.crypto;

import android.content.Context;

import java.io.File;

/** The app's folder of key files, wiped after repeated crashes. */
public class SecureStorage {
    private static final SecureStorage instance = new SecureStorage();

    private File keyDir;

    public static SecureStorage getInstance() {
        return instance;
    }

    /**
     * Must run before deleteKeyFiles. The result of mkdirs is ignored, so an existing folder is
     * fine.
     */
    public void init(Context context) {
        keyDir = new File(context.getFilesDir(), "keys");
        keyDir.mkdirs();
    }

    public void deleteKeyFiles() {
        // Nothing is deleted before init or when the folder can't be listed. A subfolder that
        // still holds files is left in place.
        File[] files = keyDir == null ? null : keyDir.listFiles();
        if (files == null) return;
        for (File file : files) file.delete();
    }
}
