/*
 * Builds the settings screen from R.xml.pref_setting on top of the app's preference data store,
 * attaching a listener to each preference found by a decoded key. Change listeners gate TCP fast
 * open on support checks and start a timed service and delayed broadcasts when a proxy switch
 * flips. They also push a chosen route onto each listed profile and finish all activities on a
 * theme change. Click listeners open the market, a relaunch, dialogs, email, the clipboard, a
 * background version check and child screens. A single main-thread handler carries every delayed
 * step, and onDestroy empties it.
 */
package com.lanratix.android.connect;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.common.componentes.activity.ActionBarFragmentActivity;
import com.common.componentes.activity.ImmersiveFragmentActivity;
import com.lanratix.android.DialogHelper;
import com.lanratix.android.ProxyAppActivity;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.android.SimpleImmersiveFragmentActivity;
import com.lanratix.android.service.TimeService;
import com.lanratix.android.task.AppExecutors;
import com.lanratix.shadowsocks.App;
import com.lanratix.ss.R;
import com.github.shadowsocks.BootReceiver;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.ProfileManager;
import com.github.shadowsocks.g.g_2;

import app.diagnostics.IntentUtils;
import app.settings.Settings;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.config.FetchResult;
import app.network.ApiClient;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Assigned after super.onCreate, which is where onCreatePreferences runs. It is therefore null
     * while listeners are registered, but set before any of them can fire.
     */
    private Analytics eventLogger;
    /**
     * Main-looper handler for the delayed broadcasts and Core.INSTANCE.x() calls. onDestroy clears
     * it so none run after the fragment is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a field so onResume can reset its checked state.
     */
    private SwitchPreference proxyAppSwitch;

    static {
        new SettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventLogger = Analytics.getInstance();
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The store must be set before addPreferencesFromResource so the inflated preferences bind
        // their values through it instead of default SharedPreferences.
        getPreferenceManager().setPreferenceDataStore(com.github.shadowsocks.preference.DataStore.INSTANCE.o());
        com.github.shadowsocks.preference.DataStore.INSTANCE.x();
        addPreferencesFromResource(R.xml.pref_setting);

        findPreference(StringDecoder.decode("")).setOnPreferenceChangeListener((preference, newValue) -> {
            // The new boolean is handed to BootReceiver.a_4.c. Returning true lets the switch keep
            // it.
            BootReceiver.a_4.c((boolean) newValue);
            return true;
        });

        SwitchPreference tcpFastopenPreference = findPreference(StringDecoder.decode(""));
        if (tcpFastopenPreference != null) {
            // The checked state is forced from DataStore.INSTANCE.u() rather than left to the
            // store binding.
            tcpFastopenPreference.setChecked(com.github.shadowsocks.preference.DataStore.INSTANCE.u());
            tcpFastopenPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                // A null value or switching off is always accepted. Switching on passes at once
                // only when g_2.a_4.b() is true. Otherwise b() is read again after fetching the
                // message, and if it is still false, the message (or a default string when blank)
                // is toasted. The change is then refused, leaving the switch off.
                if (newValue == null ? false : (boolean) newValue && !g_2.a_4.b()) {
                    String errorMessage = g_2.a_4.a().trim();
                    if (g_2.a_4.b()) {
                        return true;
                    }
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = getString(R.string.tcp_fastopen_failure);
                    }

                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            });

            // When g_2.a_4.c() is false, the switch is greyed out and its summary is filled in
            // with a system property value.
            if (!g_2.a_4.c()) {  // fastopen unsupported
                tcpFastopenPreference.setEnabled(false);
                tcpFastopenPreference.setSummary(getString(R.string.tcp_fastopen_summary_unsupported, System.getProperty(StringDecoder.decode(""))));
            }
        }

        findPreference(StringDecoder.decode("")).setOnPreferenceChangeListener((preference, newValue) -> {

            // Logged on every change, on or off.
            eventLogger.logEvent(StringDecoder.decode(""));
            // Only a Boolean triggers the work below; any other value is simply accepted.
            if (newValue instanceof Boolean) {
                // Switching on shows the info dialog with a plain OK button. It also starts
                // TimeService with now + 2 * 60 * 60 * 1000 = now + 7,200,000 ms, that is, two
                // hours ahead.
                if (((Boolean) newValue)) {
                    AlertDialog dialog = DialogHelper.buildDefaultProxyInfoDialog(getActivity());

                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
                    dialog.show();

                    //两小时后的时间交给 TimeService
                    if (getContext() != null) {
                        Intent intent = TimeService.createTimeIntent(getContext(), System.currentTimeMillis() + 2 * 60 * 60 * 1000);
                        getContext().startService(intent);
                    }
                }

                // Whether on or off, Core.INSTANCE.x() runs 5 s later. A local broadcast follows
                // 800 ms after that, 5.8 s from the change, if a context is still attached.
                // onDestroy cancels both steps if the fragment dies first.
                handler.postDelayed(() -> {
                    Core.INSTANCE.x();

                    handler.postDelayed(() -> {
                        Context ctx = getContext();
                        if (ctx != null) {
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(StringDecoder.decode("")));
                        }
                    }, 800);
                }, 5000);
            }

            return true;
        });


        ListPreference routePreference = findPreference(StringDecoder.decode(""));
        if (routePreference != null) {
            // A String value is set on each profile from ProfileManager.INSTANCE.j() and passed to
            // p(profile) one at a time, then stored as the app-wide route. An exception anywhere
            // in the block is printed, skips the broadcast, and the change is still accepted.
            routePreference.setOnPreferenceChangeListener((p, v) -> {
                try {
                    if (v instanceof String) {
                        //改变所有配置项的路由规则
                        for (com.github.shadowsocks.database.Profile profile : ProfileManager.INSTANCE.j()) {
                            profile.setRoute((String) v);
                            ProfileManager.INSTANCE.p(profile);
                        }
                        //保存路由规则项
                        Settings.getInstance().setRoute((String) v);
                    }

                    // The broadcast goes out 300 ms later and is skipped if the fragment has lost
                    // its context.
                    handler.postDelayed(() -> {
                        Context ctx = getContext();
                        if (ctx != null) {
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(StringDecoder.decode("")));
                        }
                    }, 300);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
        }


        proxyAppSwitch = findPreference(StringDecoder.decode(""));
        // Usable only when DataStore.INSTANCE.t() equals a decoded value.
        proxyAppSwitch.setEnabled(com.github.shadowsocks.preference.DataStore.INSTANCE.t().equals(StringDecoder.decode("")));
        // Every toggle opens ProxyAppActivity, and switching on also calls
        // DataStore.INSTANCE.z(true). Returning v keeps an on change and refuses an off change
        // here. onResume then sets the real state from the store.
        proxyAppSwitch.setOnPreferenceChangeListener((p, v) -> {
            Intent intent = new Intent(getContext(), ProxyAppActivity.class);
            startActivity(intent);

            if ((boolean) v) {
                com.github.shadowsocks.preference.DataStore.INSTANCE.z(true);
            }
            return (boolean) v;
        });


        SwitchPreference nightModeSwitch = findPreference(StringDecoder.decode(""));
        // The checked state comes from Settings, not from the data store.
        nightModeSwitch.setChecked(Settings.getInstance().isNightModeEnabled());
        nightModeSwitch.setOnPreferenceChangeListener((p, v) -> {
            if (v instanceof Boolean) {
                // Saved before the activities are finished, so whatever starts next reads the new
                // value.
                Settings.getInstance().setNightModeEnabled((Boolean) v);

                ((App) getContext().getApplicationContext()).finishAllActivities();
                Core.INSTANCE.x();
            }
            return true;
        });


        // Captured once while the fragment is attached and reused by the click listeners below,
        // which run later.
        Activity activity = getActivity();
        Preference ratePreference = findPreference(StringDecoder.decode(""));
        ratePreference.setOnPreferenceClickListener(preference -> {
            eventLogger.logEvent(StringDecoder.decode(""));

            try {
                // A failure to open the market is only printed; the click still counts as handled.
                IntentUtils.openMarket(activity, activity.getPackageName(), StringDecoder.decode(""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });

        Preference recreatePreference = findPreference(StringDecoder.decode(""));
        recreatePreference.setOnPreferenceClickListener(preference -> {
            eventLogger.logEvent(StringDecoder.decode(""));

            // A launch intent for this package; a failed start is printed.
            Intent intent = IntentUtils.createLaunchIntent(activity, activity.getPackageName());
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });

        Preference versionPreference = findPreference(StringDecoder.decode(""));
        versionPreference.setOnPreferenceClickListener(preference -> {

            eventLogger.logEvent(StringDecoder.decode(""));

            // The dialog theme follows night mode: DayNight alert when on, Light alert when off.
            AlertDialog dialog = DialogHelper.buildProxyInfoDialog(activity, Settings.getInstance().isNightModeEnabled() ? R.style.Theme_AppCompat_DayNight_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.show();
            return true;
        });

        Preference emailPreference = findPreference(StringDecoder.decode(""));
        emailPreference.setOnPreferenceClickListener(preference -> {

            eventLogger.logEvent(StringDecoder.decode(""));

            Intent intent = IntentUtils.createEmailIntent(
                    StringDecoder.decode(""),
                    getString(R.string.galaxy_lab),
                    "",
                    StringDecoder.decode("")
            );
            startActivity(intent);

            return true;
        });

        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            eventLogger.logEvent(StringDecoder.decode(""));

            // The default link is a formatted decoded template. It is replaced by the current
            // profile's app URL only when the checked package is not enabled and that URL is
            // non-empty. Any exception here keeps the default.
            String downloadUrl = String.format(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
            try {
                boolean installed = IntentUtils.isEnabled(preference.getContext(), StringDecoder.decode(""));
                FetchResult fetchResult = Settings.getInstance().getCurrentProfile();

                if ((!installed && fetchResult != null && !TextUtils.isEmpty(fetchResult.getAppUrl()))) {
                    downloadUrl = fetchResult.getAppUrl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Copying and the toast happen only if the lookup returned a clipboard manager.
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(StringDecoder.decode(""));
            ClipData data = ClipData.newPlainText(getString(R.string.app_name), downloadUrl);
            if (cm != null) {
                cm.setPrimaryClip(data);

                Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
            return true;
        });

        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            eventLogger.logEvent(StringDecoder.decode(""));
            // Off the main thread: fetch config for the saved routes and fall back to the default
            // config when that returns null. Exits early if the activity is already finishing.
            AppExecutors.getInstance().getExecutor().background().execute(() -> {
                if (activity.isFinishing()) {
                    return;
                }
                FetchResult apiResult = ApiClient.getInstance().fetchConfig(Settings.getInstance().getRoutes(), false, false);
                if (apiResult == null) {
                    apiResult = ApiClient.getInstance().getDefaultConfig();
                }

                if (apiResult != null) {
                    final FetchResult finalApiResult = apiResult;
                    activity.runOnUiThread(() -> {
                        // Only a newest version above 139 opens the update dialog; 139 or less
                        // shows the up-to-date toast.
                        if (139 < finalApiResult.getNewestVersion()) {
                            // the screen may have been left while the config was fetched: no window to show it in
                            if (activity.isFinishing() || activity.isDestroyed()) return;
                            int theme = Settings.getInstance().isNightModeEnabled() ? R.style.Theme_AppCompat_DayNight_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert;
                            new AlertDialog.Builder(activity, theme)
                                    .setTitle(R.string.need_update)
                                    .setMessage(R.string.has_newest_version)
                                    .setPositiveButton(R.string.update, (dialog, which) -> {
                                        // The market is tried first. If it throws, a toast is
                                        // shown and the config's app URL is opened instead, and a
                                        // second failure is only printed.
                                        try {
                                            dialog.dismiss();
                                            IntentUtils.openMarket(activity, StringDecoder.decode(""), StringDecoder.decode(""));
                                        } catch (Exception e) {
                                            Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
                                            try {
                                                IntentUtils.openUrl(activity, finalApiResult.getAppUrl());
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create()
                                    .show();
                        } else {
                            Toast.makeText(activity, R.string.is_newest_version, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // Getting no config at all gives the same toast as already being current.
                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity, R.string.is_newest_version, Toast.LENGTH_LONG).show();
                    });
                }
            });

            return true;
        });

        // Opens PrivacyFragment in an action-bar host with a description string and an XML id,
        // under request code 1000. With no context or a detached fragment it does nothing but
        // still reports the click as handled.
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            Context context = getContext();
            if (context == null || isDetached()) {
                return true;
            }

            startActivityForResult(ActionBarFragmentActivity.createIntent(
                    context,
                    PrivacyFragment.class,
                    PrivacyFragment.newInstance(
                            getString(R.string.analytics_desc),
                            R.xml.pref_analytics),
                    getString(R.string.analytics),
                    SimpleActionBarFragmentActivity.class), 1000
            );
            return true;
        });

        // Same flow as the analytics entry, with the interest-based advertising text and XML.
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            Context context = getContext();
            if (context == null || isDetached()) {
                return true;
            }

            startActivityForResult(ActionBarFragmentActivity.createIntent(
                    context,
                    PrivacyFragment.class,
                    PrivacyFragment.newInstance(
                            getString(R.string.interest_based_advertising_desc),
                            R.xml.pref_interster_based_ad),
                    getString(R.string.interest_based_advertising),
                    SimpleActionBarFragmentActivity.class), 1000
            );

            return true;
        });

        //SpeedTestFragment
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            Context context = getContext();
            if (context == null || isDetached()) {
                // This entry and the PC link entry return false on both paths, so the preference's
                // own click handling still runs, unlike the entries above.
                return false;
            }

            startActivityForResult(ActionBarFragmentActivity.createIntent(
                    context,
                    SpeedTestFragment.class,
                    null,
                    getString(R.string.network_test),
                    SimpleActionBarFragmentActivity.class), 1000
            );

            return false;
        });

        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            Context context = getContext();
            if (context == null || isDetached()) {
                return false;
            }

            // PcLinkFragment is hosted in an immersive activity with no arguments.
            startActivityForResult(ImmersiveFragmentActivity.createIntent(
                    context, PcLinkFragment.class, null, SimpleImmersiveFragmentActivity.class), 1000
            );

            return false;
        });
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // Paints the list root with the dark primary colour, skipping a null view.
            view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending runnable and message, so the delayed broadcasts and
        // Core.INSTANCE.x() calls do not run after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the switch from DataStore.INSTANCE.r() on every resume, for example after
        // ProxyAppActivity closes, overriding what the change listener kept.
        proxyAppSwitch.setChecked(com.github.shadowsocks.preference.DataStore.INSTANCE.r());
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

}
