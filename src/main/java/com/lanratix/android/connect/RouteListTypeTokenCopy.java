/*
 * Same captured type as RouteListTypeToken: a key-ordered map from String to ServerEntry lists,
 * for Gson parsing.
 */
package com.lanratix.android.connect;

import com.google.gson.reflect.TypeToken;
import app.config.ServerEntry;

import java.util.LinkedHashMap;
import java.util.List;

class RouteListTypeTokenCopy extends TypeToken<LinkedHashMap<String, List<ServerEntry>>> {
    /**
     * Holds the ConnectFragment passed in.
     */
    final ConnectFragment owner;

    RouteListTypeTokenCopy(ConnectFragment fragment) {
        this.owner = fragment;
    }
}
