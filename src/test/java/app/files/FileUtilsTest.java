/*
 * Exercises FileUtils.copyFile and readFileBytes inside the app's files directory under
 * Robolectric. A successful copy must reproduce the bytes exactly. A missing source must make
 * copyFile return false and readFileBytes return null instead of throwing.
 */
package app.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Test
    public void copiesAFileInTheAppFilesDirAndReadsItBack() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // 12 KiB plus 7 bytes does not end on a power-of-two boundary, so a copy that mishandles a
        // final partial read would differ.
        byte[] data = new byte[12 * 1024 + 7];
        // (byte) i wraps every 256 values, giving a repeating pattern in which shifted or dropped
        // bytes show up.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File src = new File(context.getFilesDir(), "src.bin");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(data);
        }
        File dest = new File(context.getFilesDir(), "dest.bin");

        assertTrue(FileUtils.INSTANCE.copyFile(src, dest));
        assertArrayEquals(data, FileUtils.INSTANCE.readFileBytes(dest));
    }

    @Test
    public void missingSourceFailsTheCopyAndReadsAsNull() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File missing = new File(context.getFilesDir(), "missing.bin");

        // The destination is never created, and the copy must report failure through its return
        // value.
        assertFalse(FileUtils.INSTANCE.copyFile(missing, new File(context.getFilesDir(), "x.bin")));
        assertNull(FileUtils.INSTANCE.readFileBytes(missing));
    }
}
