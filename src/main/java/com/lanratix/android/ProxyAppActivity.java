/*
 * Lists installed apps that request INTERNET, other than this app, sorted by label ignoring case.
 * Row i of the list is packages.get(i), and every tap rewrites the stored selection from the
 * checked rows.
 */
package com.lanratix.android;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceDataStore;

import com.github.shadowsocks.preference.DataStore;
import com.lanratix.ss.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Per-app proxy picker: the apps checked here go through the VPN. The choice is stored at once as the engine's
 * app list (one package a line) and its per-app switch, which is on while at least one app is checked.
 */
public class ProxyAppActivity extends AppCompatActivity {
    /**
     * Package names in row order; save() maps checked row indexes back to packages through this
     * list.
     */
    private final List<String> packages = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_proxy_apps);

        PackageManager pm = getPackageManager();
        List<PackageInfo> apps = new ArrayList<>();
        // GET_PERMISSIONS fills requestedPermissions; apps that request no permissions have it
        // null and are skipped.
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (info.requestedPermissions != null && !info.packageName.equals(getPackageName())
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.INTERNET)) {
                apps.add(info);
            }
        }
        // Case is ignored, so "alpha" sorts before "Beta"; labels are loaded again on each
        // comparison.
        Collections.sort(apps, (a, b) -> a.applicationInfo.loadLabel(pm).toString()
                .compareToIgnoreCase(b.applicationInfo.loadLabel(pm).toString()));
        List<String> labels = new ArrayList<>();
        for (PackageInfo info : apps) {
            packages.add(info.packageName);
            labels.add(info.applicationInfo.loadLabel(pm).toString());
        }

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        // A row starts checked when its package equals one line of DataStore.INSTANCE.f() split on
        // newlines.
        List<String> selected = Arrays.asList(DataStore.INSTANCE.f().split("\n"));
        for (int i = 0; i < packages.size(); i++) {
            listView.setItemChecked(i, selected.contains(packages.get(i)));
        }
        // The ListView toggles the row before calling this listener, so save() reads the new
        // checked state.
        listView.setOnItemClickListener((parent, view, position, id) -> save());
        setContentView(listView);
    }

    private void save() {
        StringBuilder individual = new StringBuilder();
        for (int i = 0; i < packages.size(); i++) {
            if (listView.isItemChecked(i)) {
                // Joins checked packages with newlines and no trailing one: checking rows 0 and 2
                // of a, b, c gives "a\nc".
                individual.append(individual.length() > 0 ? "\n" : "").append(packages.get(i));
            }
        }
        PreferenceDataStore store = DataStore.INSTANCE.s();
        store.putString("individual", individual.toString());
        // The per-app switch is on exactly when at least one package was written.
        store.putBoolean("proxyApps", individual.length() > 0);
        DataStore.INSTANCE.z(true);
    }
}
