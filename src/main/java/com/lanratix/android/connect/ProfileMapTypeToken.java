package com.lanratix.android.connect;

import app.json.reflect.GenericTypeToken;
import app.settings.model.ServerEntry;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Records the generic type, an ordered map of names to server lists, so it can be used when
 * deserialising JSON.
 */
class ProfileMapTypeToken extends GenericTypeToken<LinkedHashMap<String, List<ServerEntry>>> {

    ProfileMapTypeToken(ConnectFragment activity) {
        this.activity = activity;
    }

    final ConnectFragment activity;

}
