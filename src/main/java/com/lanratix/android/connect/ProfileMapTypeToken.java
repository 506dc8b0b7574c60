/*
 * Gson TypeToken subclass that captures the full generic type LinkedHashMap<String,
 * List<ServerEntry>>, so Gson can deserialize JSON into that map.
 */
package com.lanratix.android.connect;

import com.google.gson.reflect.TypeToken;
import app.config.ServerEntry;

import java.util.LinkedHashMap;
import java.util.List;

class ProfileMapTypeToken extends TypeToken<LinkedHashMap<String, List<ServerEntry>>> {

    ProfileMapTypeToken(ConnectFragment fragment) {
        this.fragment = fragment;
    }

    final ConnectFragment fragment;

}
