/*
 * Checks under Robolectric that AssetExtractor writes its bundled config, which starts with "mode:
 * rule", to a file once and later returns that same file untouched, and that saveProfile decodes a
 * profile's base64 config into the file extractAsset returns.
 */
package com.lanratix.ss.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.config.ProfileInfo;

@RunWith(RobolectricTestRunner.class)
public class AssetExtractorTest {
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void assetIsExtractedOnceThenReused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = AssetExtractor.extractAsset(context);
        assertTrue(read(file).startsWith("mode: rule"));

        // Overwriting the file shows that the second call reuses it, because a fresh extraction
        // would bring back the "mode: rule" text.
        Files.write(file.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        assertEquals(file, AssetExtractor.extractAsset(context));
        assertEquals("kept", read(file));
    }

    @Test
    public void downloadedProfileIsDecodedAndReplacesTheExtractedFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String yaml = "mode: global\n";
        // The list takes the JSON shape Gson reads into ProfileInfo, a name plus configBase64, and
        // NO_WRAP keeps line breaks out of the encoded text.
        String json = "[{\"name\":\"server.yaml\",\"configBase64\":\""
                + Base64.encodeToString(yaml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"}]";
        List<ProfileInfo> profiles = List.of(new Gson().fromJson(json, ProfileInfo[].class));

        assertTrue(AssetExtractor.saveProfile(context, profiles));
        assertEquals(yaml, read(AssetExtractor.extractAsset(context)));
    }
}
