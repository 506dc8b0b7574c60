/*
 * Runs one background job per intent on the IntentServiceEx worker thread. The string array
 * carried by the intent is sent through ApiClient, and the reply is decrypted and read back as a
 * serialized Ack. That Ack is then written into the app's private files directory under a name
 * built from its v field. Callers build the intent with createTaskIntent. Because stopAfterHandle
 * starts true, the service calls stopSelf with each intent's start id once that intent is handled.
 */
package com.lanratix.android.service;

import android.app.Ack;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.crypto.CryptoHelper;
import app.settings.StringDecoder;
import app.network.ApiClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TaskService extends IntentServiceEx {
	private static final String stringArrayExtraKey = StringDecoder.decode("EhMAEg==");
	public static final String fileNamePrefix = StringDecoder.decode("JgIH");

    public TaskService() {
        super(StringDecoder.decode("MwAfCiscHhcLUVU="));
    }

    public static Intent createTaskIntent(Context context, String[] parameters) {
		Intent intent = new Intent(context, TaskService.class);
		// Stored under the same private key that onHandleIntent reads back.
		intent.putExtra(stringArrayExtraKey, parameters);
		return intent;
	}

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent or a missing array ends the job before any fetch.
        if (null == intent) return;

        String[] parameters = intent.getStringArrayExtra(stringArrayExtraKey);

        if (null == parameters) return;

		String data = ApiClient.getInstance().fetch(parameters);
		// TextUtils.isEmpty treats both null and "" as empty, so neither reaches decryption.
		if (!TextUtils.isEmpty(data)) {
			CryptoHelper cryptoHelper = CryptoHelper.getInstance();

			byte[] decryptedData = cryptoHelper.decrypt(data.getBytes());

            ByteArrayInputStream bis = new ByteArrayInputStream(decryptedData);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bis);
                Object object = ois.readObject();
                if (null != object) {
                    // A reply that holds some other type throws ClassCastException here, which the
                    // outer catch only prints.
                    Ack ack = (Ack)object;

                    int v = ack.v;

                    File filesDir = getFilesDir();

                    // The name is the prefix, a separator and v, so each v gets its own file. For
                    // example, v = 3 gives prefix + separator + "3", and this replaces only an
                    // earlier file with that same v.
                    File ackFile = new File(filesDir.getAbsolutePath() + File.separator + fileNamePrefix + StringDecoder.decode("OA==") + v);
                    if (ackFile.exists()) ackFile.delete();

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(ackFile);
                        ObjectOutputStream oos = new ObjectOutputStream(fos);
                        oos.writeObject(ack);
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        // An exception from close is not caught by the inner block and falls
                        // through to the outer catch.
                        if (null != fos) fos.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
