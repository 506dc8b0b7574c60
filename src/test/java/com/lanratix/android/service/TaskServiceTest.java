/*
 * Starts TaskService with a backend's URL as its only address and checks that it writes a
 * serialized record to the app's files dir, under a name beginning with
 * TaskService.fileNamePrefix. The service does its work off the test thread, so the test polls the
 * directory until the file appears.
 */
package com.lanratix.android.service;

import static org.junit.Assert.assertEquals;

import android.app.Ack;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {
    // Started as the server sheet starts it, with the backend's addresses: the record it serves lands in the files dir.
    @Test
    public void keepsTheRecordTheBackendServesInTheFilesDir() throws Exception {
        Backend backend = Backend.start(0);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Robolectric.buildService(TaskService.class, TaskService.createTaskIntent(context, new String[]{backend.url()}))
                    .create().startCommand(0, 1);
            File[] kept = {};
            // Polls up to 100 times, 100 ms apart, about ten seconds, and stops at the first
            // matching file; if none appears, kept[0] throws.
            for (int i = 0; i < 100 && kept.length == 0; i++) {
                Thread.sleep(100);
                kept = context.getFilesDir().listFiles((dir, name) -> name.startsWith(TaskService.fileNamePrefix));
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(kept[0]))) {
                // The file holds one Java-serialized Ack, whose v must be 1.
                assertEquals(1, ((Ack) in.readObject()).v);
            }
        } finally {
            backend.stop();
        }
    }
}
