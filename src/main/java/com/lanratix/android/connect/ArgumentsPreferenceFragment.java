/*
 * A preference screen whose XML resource id travels in its arguments bundle, with values read and
 * written through the app's preference data store.
 */
package com.lanratix.android.connect;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.github.shadowsocks.preference.DataStore;

import app.settings.StringDecoder;

public class ArgumentsPreferenceFragment extends PreferenceFragmentCompat {

    public Bundle createArguments(int xmlId) {
        Bundle bundle = new Bundle();
        // The bundle is attached to this fragment and also returned.
        bundle.putInt(StringDecoder.decode("HwwA"), xmlId);
        setArguments(bundle);
        return bundle;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Bundle arguments = getArguments();
        // With no arguments nothing is set up. An id of 0, which is also the default when the key
        // is absent, loads no preferences.
        if (arguments == null) {
            return;
        }

        getPreferenceManager().setPreferenceDataStore(DataStore.INSTANCE.o());

        int xmlId = arguments.getInt(StringDecoder.decode("HwwA"), 0);
        if (xmlId != 0) {
            addPreferencesFromResource(xmlId);
        }
    }
}
