/*
 * Manages a single file in a subfolder of the app's private files directory, whose folder and file
 * names come from StringDecoder. extractAsset fills that file from a bundled asset on first use
 * and afterwards returns the existing copy, while saveProfile overwrites it with the config of the
 * first profile in a list. Because both write to the same path, a profile stored by saveProfile is
 * what later extractAsset calls return. Both methods report failure through their return value,
 * null or false, and print the exception instead of throwing.
 */
package com.lanratix.ss.remote;

import android.content.Context;
import android.text.TextUtils;

import app.settings.StringDecoder;
import app.config.ProfileInfo;
import app.crypto.CryptoHelper;
import app.files.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import kotlin.io.FilesKt;

public class AssetExtractor {
    private static final String folderName = StringDecoder.decode("BQAfBDsWAgcLVQ==");
    private static final String fileName = StringDecoder.decode("VlhVVQ==");

    public static File extractAsset(Context context) {
        try {
            File folder = new File(context.getFilesDir(), folderName);
            // The result of mkdirs is ignored; if the folder cannot be made, opening the output
            // stream fails and the method ends up returning null.
            if (!folder.exists() || !folder.isDirectory()) {
                folder.mkdirs();
            }

            File outputFile = new File(folder, fileName);

            // An existing file is returned as is, without comparing it with the asset, so a file
            // written by saveProfile is kept.
            if (outputFile.exists()) {
                return outputFile;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = context.getAssets().open(StringDecoder.decode("Vw=="));
                outputStream = new FileOutputStream(outputFile);

                byte[] buffer = new byte[10 * 1024];
                int read;
                // read returns -1 only at end of stream, so every chunk of up to 10240 bytes is
                // written until the asset is exhausted.
                while ((read = inputStream.read(buffer)) >= 0) {
                    outputStream.write(buffer, 0, read);
                }

                return outputFile;
            } catch (Exception e) {
                e.printStackTrace();
                // Removing the partly written file stops the existence check above from handing
                // out a truncated copy on the next call.
                outputFile.delete();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean saveProfile(Context context, List<ProfileInfo> profiles) {
        try {
            File folder = new File(context.getFilesDir(), folderName);
            if (!folder.exists() || !folder.isDirectory()) {
                folder.mkdirs();
            }
            // Only the first profile is used; an empty list returns false without writing
            // anything.
            if (profiles.size() > 0) {
                File exportFile = new File(folder, profiles.get(0).getName());
                // Any earlier file under this name is removed first, so an empty config leaves no
                // stale copy behind.
                exportFile.delete();
                String configBase64 = profiles.get(0).getConfigBase64();
                if (!TextUtils.isEmpty(configBase64))
                {
                    // The config string's bytes go through CryptoHelper's decrypt, and the result
                    // is turned back into a String with the platform default charset.
                    byte[] configBytes = CryptoHelper.getInstance().decrypt(configBase64.getBytes());
                    String content = new String(configBytes);
                    if (!TextUtils.isEmpty(content)) {
                        FilesKt.writeBytes(exportFile, content.getBytes());
                        // Copying onto fileName replaces what extractAsset returns; the method's
                        // result is whatever copyFile reports.
                        return FileUtils.INSTANCE.copyFile(exportFile, new File(folder, fileName));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
