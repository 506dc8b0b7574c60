package com.lanratix.android;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.shadowsocks.preference.DataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Picks the apps whose traffic goes through the proxy: the launchable apps, the chosen ones checked. */
public class ProxyAppActivity extends AppCompatActivity {
    static final String KEY_INDIVIDUAL = "individual";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> packages = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo app = info.activityInfo.applicationInfo;
            if (packages.contains(app.packageName) || app.packageName.equals(getPackageName())) continue;
            packages.add(app.packageName);
            labels.add(String.valueOf(app.loadLabel(pm)));
        }
        String stored = DataStore.INSTANCE.o().getString(KEY_INDIVIDUAL, "");
        Set<String> chosen = new LinkedHashSet<>(Arrays.asList(stored.isEmpty() ? new String[0] : stored.split("\n")));

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < packages.size(); i++) list.setItemChecked(i, chosen.contains(packages.get(i)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.isItemChecked(position)) chosen.add(packages.get(position));
            else chosen.remove(packages.get(position));
            DataStore.INSTANCE.o().putString(KEY_INDIVIDUAL, String.join("\n", chosen));
            DataStore.INSTANCE.z(true);
        });
        setContentView(list);
    }
}
