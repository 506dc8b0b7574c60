/*
 * Hosts the connect screen fragment in this activity and drives the app's ad prompts around it.
 * Before the layout is set, onCreate applies the stored or system night mode. It then wires ad
 * callbacks that switch the fragment's test mode on and off and starts a connection monitor whose
 * actions are logged and saved. It also runs a background task that refreshes ad settings from the
 * current profile and may fetch profiles, a message page and the user status. showAdPrompt and
 * tryShowInterstitial build dialogs whose buttons and dismissal choose an ad from the profile's
 * preferred list, and adShowCount caps them at the profile maximum. Lifecycle callbacks pause and
 * resume the ad helper, schedule a delayed background check, and show an app-open ad on return
 * from the background.
 */
package com.lanratix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.common.componentes.activity.ImmersiveFragmentActivity;
import com.lanratix.android.connect.ConnectFragment;
import com.lanratix.android.service.WatcherService;
import com.lanratix.android.task.AppExecutors;
import com.lanratix.ss.R;
import com.lanratix.ss.remote.AssetExtractor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;

import app.diagnostics.IntentUtils;
import app.lib.handler.webkit.WebViewHelper;
import ads.mediation.AdManager;
import ads.mediation.AdManager2;
import ads.mediation.AppOpenAdManager;
import ads.mediation.RemoteConfig;
import app.settings.Settings;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.settings.analytics.ConnectionMonitor;
import app.config.FetchResult;
import app.config.ProfileInfo;
import app.config.UserStatus;
import app.fetch.AdFactory;
import app.fetch.AdUtils;
import app.network.ApiClient;

import java.util.List;
import java.util.Locale;

/**
 * getHandler() and getStatusBarHeight() are called unqualified and are not declared in this class,
 * so they are inherited from ImmersiveFragmentActivity. Many steps below post work to that
 * handler, and onPause and onDestroy clear everything queued on it.
 */
public class MainActivityV3 extends ImmersiveFragmentActivity {

    /**
     * -1 means no first press is pending. Any real timestamp from System.currentTimeMillis() is
     * positive, so the sign alone tells the two states apart.
     */
    private long lastBackPressTime = -1;

    /**
     * Holds the prompt built by showAdPrompt or tryShowInterstitial. Each new prompt replaces it,
     * and onResume checks it with loadingBar to decide whether to restart the progress animation.
     */
    private AlertDialog dialog;
    /**
     * Created with the activity. onCreate must set its listener before startMonitoring so that no
     * action is reported without a listener.
     */
    private ConnectionMonitor connectionMonitor = new ConnectionMonitor();
    /**
     * paused is set in onPause and cleared in onResume, and queued UI work checks it before
     * showing anything. restartPending is set after the market is opened from the intent dialog
     * and is consumed by the next onResume. wasBackgrounded is set in onStop when the app left the
     * foreground and is read and cleared in onStart.
     */
    private boolean paused = false, restartPending = false, wasBackgrounded = false;
    /**
     * Progress bar of the current showAdPrompt dialog. It is set to null once the bar reaches its
     * maximum, so onResume only restarts the animation for a bar that is still filling.
     */
    private ContentLoadingProgressBar loadingBar;

    /**
     * The three keys are decoded once, when the class loads. fragmentTag serves both as the
     * fragment tag and as the log tag, and the two placement keys name the slots that adHelper
     * sets, preloads, shows and clears.
     */
    private static final String fragmentTag = StringDecoder.decode("");
    private static final String interstitialPlacementKey = StringDecoder.decode("");
    private static final String rewardPlacementKey = StringDecoder.decode("");

    /**
     * Assigned in onCreate. Every later lifecycle method and the receiver use it without a null
     * check, so they rely on onCreate having run first.
     */
    AdManager adHelper;
    /**
     * Chooses between the two branches of the positive button in showAdPrompt. The first press
     * takes the branch that also reloads ads, and that branch sets this flag to true at its end.
     */
    private boolean adShown;
    /**
     * Last intent whose dialog has been handled. onResume compares by identity, so an intent
     * already handled in onNewIntent or an earlier resume does not show its dialog again.
     */
    private Intent dialogIntent;
    /**
     * Set to true by showAdPrompt. adReceiver shows an interstitial only while this is true, and
     * the ad callbacks and the successful show paths reset it.
     */
    private boolean waitingForAd;
    /**
     * Starts at 0, so the first return from the background passes any interval: the current time
     * minus 0 is far larger than the 20000 ms default.
     */
    private long lastAdShownTime = 0;


    /**
     * Double-press exit. Example: a first press at 10000 ms stores the time and shows the toast. A
     * second press at 12000 ms is 2000 ms later, under 3000, so the task moves to the back without
     * finishing the activity. A press at 14000 ms after a first one at 10000 ms is 4000 ms late.
     * It resets the stored time and calls itself once, and that call sees -1, stores 14000 and
     * shows the toast again.
     */
    @Override
    public void onBackPressed() {

        long previousTimeStamp = lastBackPressTime;
        long now = System.currentTimeMillis();

        if (previousTimeStamp < 0) {
            // first click
            lastBackPressTime = now;
            Toast.makeText(this, R.string.double_click_to_exit_app, Toast.LENGTH_SHORT).show();
        } else if ((now - previousTimeStamp) < 3000)
            // double click (3s)
            moveTaskToBack(true);
        else {
            // too slow, reset
            lastBackPressTime = -1;
            // this press then counts as the first
            onBackPressed();
        }
    }

    /**
     * Reused from the fragment manager when the activity is recreated, otherwise created fresh in
     * onCreate. The ad callbacks null-check it, but the remove-ads buttons call it directly.
     */
    ConnectFragment connectFragment;

    /**
     * The night mode is applied to the delegate before super.onCreate so that the first inflation
     * already uses the chosen mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        boolean nightMode;
        // Only on the first launch is the system dark mode read and stored, and the initialized
        // flag is set with it. Later launches use the stored choice even if the system setting has
        // changed since.
        if (!Settings.getInstance().isNightModeInitialized()) {
            nightMode = IntentUtils.isDarkModeEnabled(this);
            Settings.getInstance().setNightModeEnabled(nightMode);
            Settings.getInstance().setNightModeInitialized(true);
        } else {
            nightMode = Settings.getInstance().isNightModeEnabled();
        }

        // setLocalNightMode changes only this activity's delegate, not the app-wide default, so
        // other activities are not affected by this choice.
        if (nightMode) {
            Settings.getInstance().setNightModeEnabled(true);
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            Settings.getInstance().setNightModeEnabled(false);
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        super.onCreate(savedInstanceState);

        // The observer's callback type returns a value, which is why the lambda ends with return
        // null. Each setter has its own try block so that a failure storing the visibility still
        // lets the height be stored.
        IntentUtils.observeNavigationBar(this, (shown, height) -> {
            try {
                Settings.getInstance().setNavigationBarShown(shown);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Settings.getInstance().setNavigationBarHeight(height);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        });

        setContentView(R.layout.activity_main_v3);
        ViewGroup content = findViewById(R.id.content);
        // Adds the status bar height to the padding the layout already has, so the fragment
        // content starts below the status bar instead of under it.
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + getStatusBarHeight(), content.getPaddingRight(), content.getPaddingBottom());

        adHelper = new AdManager(this,
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                "",
                StringDecoder.decode(""));
        // A reward turns test mode on in the fragment, while closing an ad or opening an
        // interstitial turns it off. Every callback clears waitingForAd, so adReceiver does not
        // show another ad afterwards. These callbacks read the analytics field when they run, and
        // that field is assigned a few lines below.
        adHelper.setAdListener(new AdManager.AdListener2() {
            @Override
            public void onRewarded() {
                Toast.makeText(MainActivityV3.this, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
                analytics.logEvent(StringDecoder.decode(""));
                if (connectFragment != null)
                    connectFragment.onTestModeChanged(true);
                waitingForAd = false;
            }

            @Override
            public void onRewardedAdShown() {
                analytics.logEvent(StringDecoder.decode(""));
                waitingForAd = false;
            }

            @Override
            public void onAdClosed() {
                analytics.logEvent(StringDecoder.decode(""));
                if (connectFragment != null)
                    connectFragment.onTestModeChanged(false);
                waitingForAd = false;
            }

            @Override
            public void onInterstitialAdOpened() {
                analytics.logEvent(StringDecoder.decode(""));
                if (connectFragment != null)
                    connectFragment.onTestModeChanged(false);
                waitingForAd = false;
            }
        });

        // analytics stays null until this line, so the listeners created above depend on no
        // callback firing before onCreate reaches it.
        analytics = Analytics.getInstance();
        // Each reported action is stored in the default shared preferences, replacing the previous
        // one, and is also logged as an event parameter.
        connectionMonitor.setListener(action -> {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(""), action);
            PreferenceManager.getDefaultSharedPreferences(MainActivityV3.this).edit().putString(StringDecoder.decode(""), action).apply();
            analytics.logEventWithParams(StringDecoder.decode(""), bundle);
        });
        // Uses the application context, so the monitor does not hold this activity.
        connectionMonitor.startMonitoring(getApplicationContext());

        // Runs on a background executor and returns at once. adHelper already exists at this
        // point, so the task can configure its placements.
        loadRemoteConfig();

        // The listener logs a warning with the failing task's exception and returns. On success it
        // calls a member on the result and ignores what that returns. Anything thrown while
        // starting the call is printed, and onCreate goes on.
        try {
            FirebaseInstanceId.a().b()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w(fragmentTag, StringDecoder.decode(""), task.getException());
                            return;
                        }
                        task.getResult().a();
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reusing the fragment that the manager restored after recreation keeps a second instance
        // from being created. replace then puts it into the content container under the same tag.
        connectFragment = (ConnectFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (connectFragment == null) connectFragment = new ConnectFragment();

        // commitAllowingStateLoss does not throw if the activity state has already been saved; the
        // transaction may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, connectFragment, fragmentTag).commitAllowingStateLoss();

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process reach adReceiver. onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringDecoder.decode(""));
        LocalBroadcastManager.getInstance(this).registerReceiver(adReceiver, intentFilter);
        // Called after analytics is assigned, because logInstallAge logs through that field.
        logInstallAge();
    }

    /**
     * Acts only when the action matches and the boolean extra is true. While waitingForAd is set,
     * it shows the placement interstitial if that one is ready and the default interstitial
     * otherwise; the else belongs to the inner if. waitingForAd is cleared whenever the extra is
     * true, even if no ad was pending.
     */
    private final BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringDecoder.decode("").equals(intent.getAction())) {
                boolean rewarded = intent.getBooleanExtra(StringDecoder.decode(""), false);
                if (rewarded) {
                    if (waitingForAd)
                        if (adHelper.isInterstitialPlacementReady(StringDecoder.decode(""))) {
                            adHelper.showInterstitialPlacement(StringDecoder.decode(""));
                        } else {
                            adHelper.showInterstitial();
                        }
                    waitingForAd = false;
                }
            }
        }
    };


    /**
     * Releases the helper's ads and both placements and clears every queued handler message, which
     * includes backgroundRunnable and the progress loops. It also cancels app-open retries and
     * unregisters the receiver, all before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        adHelper.destroy();
        adHelper.destroyQqInterstitial();
        adHelper.clearPlacement(rewardPlacementKey);
        adHelper.clearPlacement(interstitialPlacementKey);
        getHandler().removeCallbacksAndMessages(null);
        AppOpenAdManager.getInstance().cancelRetries();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adReceiver);
        super.onDestroy();
    }

    /**
     * Static, so the install age is logged at most once per process, even across activity
     * recreations. The flag is set only after a successful log, so a failed attempt is tried again
     * on the next onCreate.
     */
    private static boolean installLogged = false;

    private void logInstallAge() {
        if (installLogged)
            return;

        try {
            PackageInfo packageInfo = getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            // Integer division drops partial days. Example: an install 3 days and 5 hours ago
            // gives 277200000 ms; dividing gives 277200 s, then 4620 min, then 77 h, and finally 3
            // days.
            int days = (int) ((System.currentTimeMillis() - packageInfo.firstInstallTime) / 1000 / 60 / 60 / 24);

            // Reads the language and country codes of the current resource configuration.
            // Locale.getCountry returns an empty string when the locale has no country, and that
            // empty value is logged as it is.
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String country = locale.getCountry();

            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(""), country);
            bundle.putString(StringDecoder.decode(""), language);
            bundle.putString(StringDecoder.decode(""), String.valueOf(days));
            analytics.logEventWithParams(StringDecoder.decode(""), bundle);

            installLogged = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private and assigned in onCreate. Every listener and runnable in this class reads it
     * when it runs, not when it is created.
     */
    Analytics analytics;

    /**
     * The whole body runs on the background executor. Ad-helper calls that start loading are
     * posted back through the handler, while the profile, message and status fetches return their
     * results directly and run one after another on this thread.
     */
    private void loadRemoteConfig() {

        AppExecutors.getInstance().getExecutor().background().execute(() -> {
            FetchResult currentProfile = Settings.getInstance().getCurrentProfile();
            // Ad ids are refreshed only when a current profile exists and carries an ads id map.
            // An exception in this block is printed and the rest of the task still runs.
            if (currentProfile != null && currentProfile.getAdsIdMap() != null) {
                try {
                    RemoteConfig.getInstance().updateConfig(currentProfile.getAdsIdMap());

                    // Each placement gets the remote value for its key, or a decoded default when
                    // the remote config has none. Both setters are called from the background
                    // thread.
                    adHelper.setInterstitialPlacements(interstitialPlacementKey, RemoteConfig.getInstance().getValueOrDefault(interstitialPlacementKey, StringDecoder.decode("")));
                    adHelper.setRewardPlacements(rewardPlacementKey, RemoteConfig.getInstance().getValueOrDefault(rewardPlacementKey, StringDecoder.decode("")));

                    // Lists of candidate ids; only the first entry of each is used below.
                    List<String> appOpenIds = RemoteConfig.getInstance().getValues(StringDecoder.decode(""));
                    List<String> rewardIds = RemoteConfig.getInstance().getValues(StringDecoder.decode(""));

                    // Preloading and setting the ids go through the activity handler instead of
                    // the background thread, and the lists captured above are used there.
                    getHandler().post(() -> {
                        adHelper.preloadPlacement(interstitialPlacementKey);
                        adHelper.preloadPlacement(rewardPlacementKey);

                        String appOpenId = null;
                        String rewardedId = null;

                        // Takes index 0 only when it is present and not empty; otherwise the id
                        // stays null. Example: a list whose first entry is empty and whose second
                        // is filled yields null, because later entries are never looked at.
                        if (appOpenIds != null && appOpenIds.size() > 0 && !TextUtils.isEmpty(appOpenIds.get(0)))
                            appOpenId = appOpenIds.get(0);

                        if (rewardIds != null && rewardIds.size() > 0 && !TextUtils.isEmpty(rewardIds.get(0)))
                            rewardedId = rewardIds.get(0);

                        // setAdMobIds receives null for any missing id. The use-default flags are
                        // switched off only for ids that were actually supplied, and are otherwise
                        // left as they were.
                        adHelper.setAdMobIds(appOpenId, rewardedId);
                        if (!TextUtils.isEmpty(appOpenId))
                            adHelper.setUseDefaultAppOpenId(false);
                        if (!TextUtils.isEmpty(rewardedId))
                            adHelper.setUseDefaultRewardedId(false);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Prepares AdManager2 with the profile's game id when that id is not empty.
            if (currentProfile != null && !TextUtils.isEmpty(currentProfile.getUnityGameId())) {
                AdManager2.prepare(this, currentProfile.getUnityGameId());
            }

            // Extra ads load only when the profile's preferred list contains this decoded name.
            if (currentProfile != null && currentProfile.getAdsPreferred() != null && currentProfile.getAdsPreferred().contains(StringDecoder.decode("")))
                adHelper.loadExtraAds();

            // The Qq reward and interstitial load only when the preferred list contains this name,
            // AdManager2.initialized is already true at this moment, and the tunnel interface is
            // not up. Inside the lambda, this still refers to the activity.
            if (currentProfile != null && currentProfile.getAdsPreferred() != null && currentProfile.getAdsPreferred().contains(StringDecoder.decode("")) && AdManager2.initialized && AdUtils.isTunnelInterfaceUp() == false) {
                adHelper.loadQqReward(this, new BoostModeAdListenerSimple(this));
                adHelper.loadQqInterstitial(this, new BoostModeAdListenerWithContext(this), AdFactory.getDeviceId(this));
            }

            // When the profile asks for updated rules, every profile is fetched for the stored
            // routes and saved. A null result saves nothing.
            if (currentProfile != null && currentProfile.isUpdateRules()) {
                // update all profiles
                List<ProfileInfo> profileList = ApiClient.getInstance().fetchProfiles(this, Settings.getInstance().getRoutes());
                if (profileList != null)
                    AssetExtractor.saveProfile(this, profileList);
            }

            // The builder is passed into fetchMessage, which may append to it. Its text is later
            // read by Boolean.parseBoolean, so only "true" in any letter case turns on the third
            // bind argument; a builder left empty gives false.
            StringBuilder script = new StringBuilder();
            String message = ApiClient.getInstance().fetchMessage(script);
            if (!TextUtils.isEmpty(message)) {
                // The message is used as the URL the web view loads, and the dialog is shown only
                // when the message contains this decoded marker.
                if (message.contains(StringDecoder.decode("")))
                    runOnUiThread(() -> {
                        if (paused)
                            return;

                        // This local dialog hides the field of the same name. The prompt field is
                        // left untouched, so onResume and the prompt replacement logic ignore this
                        // web dialog.
                        AlertDialog dialog = new AlertDialog.Builder(MainActivityV3.this).setView(R.layout.layout_webview)
                                .setCancelable(true)
                                .setPositiveButton(android.R.string.ok, (dialog1, which) -> dialog1.dismiss())
                                .create();
                        // The layout given to setView is inflated when the dialog is shown, so the
                        // web view is looked up in the show listener. The listener also widens the
                        // window to full width over the dialog theme's default.
                        dialog.setOnShowListener(dialogInterface -> {
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            dialog.getWindow().setAttributes(params);

                            WebView webView = dialog.findViewById(R.id.web_view);

                            if (webView != null) {
                                WebViewHelper.bind(webView, null, Boolean.parseBoolean(script.toString()));
                                webView.loadUrl(message);
                            }
                        });
                        // Undoes the binding made in the show listener once the dialog goes away,
                        // whether through the OK button or by cancelling.
                        dialog.setOnDismissListener(dialogInterface -> {
                            WebView webView = dialog.findViewById(R.id.web_view);
                            WebViewHelper.unbind(webView, false);
                        });
                        dialog.show();
                    });
            }

            // get user status
            UserStatus status = ApiClient.getInstance().fetchUserStatus(Settings.getInstance().getRoutes(), Settings.getInstance().getSelectedProfileName(), Settings.getInstance().getRemoteHost());
            // A null status leaves the previously selected rules in place.
            if (status != null)
                Settings.getInstance().setSelectedRules(status);
        });
    }

    /**
     * Shows the dialog only when the intent's boolean extra is true. Title and message come
     * straight from the intent extras and are null when absent. The dialog cannot be cancelled, so
     * the user must press a button.
     */
    private void handleIntentDialog(Intent intent) {
        if (intent.getBooleanExtra(StringDecoder.decode(""), false)) {
            String title = intent.getStringExtra(StringDecoder.decode(""));
            String message = intent.getStringExtra(StringDecoder.decode(""));

            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                        // When the market opens, restartPending is set so that the next onResume,
                        // typically on return from the market, enables the stored flag. If opening
                        // fails, a toast is shown instead. In both cases finally dismisses the
                        // dialog.
                        try {
                            IntentUtils.openMarket(MainActivityV3.this, StringDecoder.decode(""), StringDecoder.decode(""));
                            restartPending = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivityV3.this, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
                        } finally {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .create();

            alertDialog.show();
        }
    }

    /**
     * Posted from onStop with a 300000 ms (5 minute) delay and removed in onResume. If the app is
     * still not in the foreground when it runs, ApiClient.running is switched off and an event is
     * logged; onResume switches it back on.
     */
    Runnable backgroundRunnable = new Runnable() {
        @Override
        public void run() {
            if (!IntentUtils.isAppForeground(MainActivityV3.this)) {
                ApiClient.running = false;
                analytics.logEvent(StringDecoder.decode(""));
            }
        }
    };

    /**
     * setIntent makes the next onResume see this intent through getIntent. Storing it in
     * dialogIntent before handling means onResume's identity check skips it, so the dialog appears
     * once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            setIntent(intent);
            dialogIntent = intent;
            handleIntentDialog(intent);
        }
    }

    /**
     * Removing every handler message cancels the delayed adHelper.resume, any two-second delayed
     * ad show and the prompt's progress loop. onResume restarts the loop if the bar has not
     * finished.
     */
    @Override
    protected void onPause() {
        adHelper.pause();
        paused = true;
        getHandler().removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {

        // adHelper.resume waits 3000 ms; if the activity pauses again before then, onPause removes
        // the call from the handler.
        analytics.logEvent(StringDecoder.decode(""));

        getHandler().postDelayed(() -> adHelper.resume(), 3000);

        // The app is visible again, so the pending background check queued by onStop is cancelled.
        getHandler().removeCallbacks(backgroundRunnable);
        ApiClient.running = true;

        paused = false;
        super.onResume();

        // restartPending is consumed once: it is read and then always cleared, so only the first
        // resume after opening the market enables the flag.
        if (restartPending) {
            Settings.getInstance().setFlagEnabled(true);
        }
        restartPending = false;

        try {
            // startService can throw when the system does not allow the app to start a service at
            // this moment; the error is printed and resuming continues.
            startService(new Intent(this, WatcherService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On the first resume getIntent returns the launch intent and dialogIntent is still null,
        // so the launch intent's dialog is handled here exactly once.
        Intent intent = getIntent();
        if (intent != null && intent != dialogIntent) {
            dialogIntent = intent;
            handleIntentDialog(intent);
        }

        // Restarts the progress loop for a prompt that is still showing with an unfinished bar,
        // because onPause removed the earlier loop from the handler.
        if (dialog != null && dialog.isShowing() && loadingBar != null && loadingBar.getProgress() < loadingBar.getMax()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Each 10 ms tick adds 6 when any interstitial or reward is ready and 2
                    // otherwise. Against the maximum of 1000 that takes about 167 ticks, or 500
                    // ticks when nothing is ready. Readiness also allows outside taps to close the
                    // dialog. ProgressBar clamps values above the maximum, so 996 plus 6 reads
                    // back as 1000 and the loop ends.
                    int progress = loadingBar.getProgress();
                    if (progress < loadingBar.getMax()) {
                        if (adHelper.isInterstitialPlacementReady(StringDecoder.decode("")) ||
                                adHelper.isInterstitialReady() ||
                                adHelper.isRewardPlacementReady(StringDecoder.decode("")) ||
                                adHelper.isRewardReady()) {
                            dialog.setCanceledOnTouchOutside(true);
                            progress += 6;
                        } else progress += 2;
                        // The setProgress overload with an animate flag exists only from API 24
                        // (N); older versions use the plain setter.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            loadingBar.setProgress(progress, false);
                        } else
                            loadingBar.setProgress(progress);
                        getHandler().postDelayed(this, 10);
                    } else {
                        dialog.setCanceledOnTouchOutside(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            loadingBar.setProgress(progress, true);
                        } else
                            loadingBar.setProgress(progress);
                        // Clearing loadingBar keeps later resumes from restarting a loop for a bar
                        // that has already finished.
                        loadingBar = null;
                    }
                }
            });
        }

        // On every resume this repeats the ad-settings part of loadRemoteConfig: remote ids,
        // placements, AdManager2 preparation and extra ads. It leaves out the Qq loads and the
        // network fetches.
        AppExecutors.getInstance().getExecutor().background().execute(() -> {
            // refresh remote ad configuration
            FetchResult currentProfile = Settings.getInstance().getCurrentProfile();
            if (currentProfile != null && currentProfile.getAdsIdMap() != null) {
                try {
                    RemoteConfig.getInstance().updateConfig(currentProfile.getAdsIdMap());

                    adHelper.setInterstitialPlacements(interstitialPlacementKey, RemoteConfig.getInstance().getValueOrDefault(interstitialPlacementKey, StringDecoder.decode("")));
                    adHelper.setRewardPlacements(rewardPlacementKey, RemoteConfig.getInstance().getValueOrDefault(rewardPlacementKey, StringDecoder.decode("")));

                    List<String> appOpenIds = RemoteConfig.getInstance().getValues(StringDecoder.decode(""));
                    List<String> rewardIds = RemoteConfig.getInstance().getValues(StringDecoder.decode(""));

                    getHandler().post(() -> {
                        adHelper.preloadPlacement(interstitialPlacementKey);
                        adHelper.preloadPlacement(rewardPlacementKey);

                        String appOpenId = null;
                        String rewardedId = null;

                        if (appOpenIds != null && appOpenIds.size() > 0 && !TextUtils.isEmpty(appOpenIds.get(0)))
                            appOpenId = appOpenIds.get(0);

                        if (rewardIds != null && rewardIds.size() > 0 && !TextUtils.isEmpty(rewardIds.get(0)))
                            rewardedId = rewardIds.get(0);

                        adHelper.setAdMobIds(appOpenId, rewardedId);
                        if (!TextUtils.isEmpty(appOpenId))
                            adHelper.setUseDefaultAppOpenId(false);
                        if (!TextUtils.isEmpty(rewardedId))
                            adHelper.setUseDefaultRewardedId(false);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (currentProfile != null && !TextUtils.isEmpty(currentProfile.getUnityGameId()))
                AdManager2.prepare(this, currentProfile.getUnityGameId());

            if (currentProfile != null && currentProfile.getAdsPreferred() != null && currentProfile.getAdsPreferred().contains(StringDecoder.decode(""))) {
                adHelper.loadExtraAds();
            }
        });
    }

    /**
     * Single shared flag, set just before an open prompt is dismissed to make room for a new one.
     * The old dialog's dismiss listener sees it, clears it and skips its fallback ad.
     */
    boolean[] replacingPrompt = new boolean[]{false};

    /**
     * The app-open ad is tried only after a return from the background, with the service enabled
     * and no update pending. Example with the 20000 ms default: if the last ad was at 100000 ms, a
     * start at 115000 ms is skipped because 15000 is less than 20000. A start at 125000 ms tries
     * to show, and lastAdShownTime moves only if show returns true.
     */
    @Override
    protected void onStart() {
        if (wasBackgrounded && Settings.getInstance().isServiceEnabled() && !Settings.getInstance().needsUpdate()) {
            FetchResult currentProfile = Settings.getInstance().getCurrentProfile();
            long adIntervalMillis = currentProfile != null ? currentProfile.getAdsIntervalTime() : 20000L;
            if (System.currentTimeMillis() - lastAdShownTime >= adIntervalMillis && AppOpenAdManager.getInstance().show(this))
                lastAdShownTime = System.currentTimeMillis();
        }

        // Cleared on every start, so a start that did not follow a background stop, such as after
        // a configuration change, does not show the ad.
        wasBackgrounded = false;
        super.onStart();
    }

    /**
     * super.onStop runs first, then the foreground check decides whether the next onStart counts
     * as a return from the background. The delayed check is posted on every stop, and the runnable
     * tests the foreground state again when it runs.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!IntentUtils.isAppForeground(this))
            wasBackgrounded = true;

        getHandler().postDelayed(backgroundRunnable, 300000);
    }

    /**
     * tryShowInterstitial resets this to false on every call and sets it to true once a Qq ad is
     * shown from its dialog. showAdPrompt returns at once while it is true.
     */
    private boolean adDismissed;

    /**
     * Listener given to tryShowInterstitial. It runs when a Qq ad closes or when no Qq ad could be
     * shown, and it is cleared after the close callbacks run it or on the early returns.
     */
    View.OnClickListener pendingClickListener;
    /**
     * Counts ads shown or attempted through these prompts and is compared with the profile's
     * maximum. It is only ever incremented here, so it starts again at 0 only with a new activity
     * instance.
     */
    int adShowCount;

    /**
     * Three gates stop the prompt: adDismissed, a pending update, and the show cap. If checking
     * them throws, the error is printed and the method goes on as if all gates had passed.
     */
    public void showAdPrompt(String message) {
        try {

            if (adDismissed)
                return;

            if (Settings.getInstance().needsUpdate())
                return;

            FetchResult config = Settings.getInstance().getCurrentProfile();
            if (config != null && adShowCount >= config.getMaxAdsShows())
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // waitingForAd is set and loading starts even when the activity is paused and no dialog
        // will be shown. A matching broadcast can then still trigger an interstitial through
        // adReceiver.
        waitingForAd = true;

        adHelper.loadAds();
        adHelper.preloadPlacement(interstitialPlacementKey);
        adHelper.preloadPlacement(rewardPlacementKey);
        if (paused)
            return;

        // When an earlier prompt is still showing, replacingPrompt is set before dismissing it so
        // that its dismiss listener does not fire a fallback ad.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (dialog != null && dialog.isShowing()) {
            replacingPrompt[0] = true;
            dialog.dismiss();
        }
        // Per-dialog flag. AlertDialog buttons also dismiss the dialog, so the buttons set this to
        // tell the dismiss listener to skip its fallback ad.
        final boolean[] buttonHandled = new boolean[]{false};

        builder.setTitle(R.string.tips)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> {

                    final FetchResult config = Settings.getInstance().getCurrentProfile();
                    // First press: the Qq interstitial is destroyed and ads reload. Then the
                    // preferred list is walked in order: the first matching name shows a loaded
                    // mediation reward; the second shows an audience reward if that succeeds; the
                    // third stops the walk when a reward placement or the default reward is ready.
                    // Names that match nothing, or whose ad is not ready, let the walk go on to
                    // the next entry.
                    if (!this.adShown) {
                        adHelper.destroyQqInterstitial();
                        adHelper.loadAds();
                        if (config != null && config.getAdsPreferred() != null && config.getAdsPreferred().size() > 0) {
                            List<String> adScheme = config.getAdsPreferred();
                            if (adScheme != null) {
                                for (String adName : adScheme) {

                                    if (StringDecoder.decode("").equals(adName)) {
                                        if (adHelper.isMediationRewardedLoaded()) {
                                            adHelper.showMediationRewarded(MainActivityV3.this);
                                            adShown = true;
                                            buttonHandled[0] = true;
                                            waitingForAd = false;
                                            ++adShowCount;
                                            return;
                                        }
                                    } else if (StringDecoder.decode("").equals(adName)) {
                                        if (adHelper.isAudienceRewardLoaded())
                                            if (adHelper.showAudienceReward()) {
                                                buttonHandled[0] = true;
                                                waitingForAd = false;
                                                ++adShowCount;
                                                return;
                                            }
                                    } else if (StringDecoder.decode("").equals(adName)) {
                                        if (adHelper.isRewardPlacementReady(rewardPlacementKey) || adHelper.isRewardReady()) break;
                                    }
                                }
                            }
                        }

                        // Fallback order: a ready reward placement is shown, and on success it is
                        // cleared and preloaded for next time. Otherwise the default reward is
                        // shown if ready, and failing both the show is retried after 2000 ms.
                        if (adHelper.isRewardPlacementReady(rewardPlacementKey)) {
                            if (adHelper.showRewardPlacement(MainActivityV3.this, rewardPlacementKey)) {
                                adHelper.clearPlacement(rewardPlacementKey);
                                adHelper.preloadPlacement(rewardPlacementKey);
                                ++adShowCount;
                            }
                        } else if (adHelper.isRewardReady()) {
                            adHelper.showDefault();
                            ++adShowCount;
                        } else {
                            // The delayed retry does nothing if the activity is paused when it
                            // runs. It tries the reward placement, then the interstitial
                            // placement, then the profile's preferred channel, and without a
                            // profile it calls showDefault. The count goes up unless the call
                            // throws, in which case showDefault runs uncounted.
                            getHandler().postDelayed(() -> {
                                if (paused)
                                    return;

                                try {
                                    if (config != null)
                                        if (adHelper.isRewardPlacementReady(rewardPlacementKey)) {
                                            adHelper.showRewardPlacement(this, rewardPlacementKey);
                                        } else if (adHelper.isInterstitialPlacementReady(interstitialPlacementKey)) {
                                            adHelper.showInterstitialPlacement(interstitialPlacementKey);
                                        } else {
                                            adHelper.showAdByPlatform(config.getPreferredAdChannel());
                                        }
                                    else adHelper.showDefault();
                                    ++adShowCount;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    adHelper.showDefault();
                                }
                            }, 2000);
                        }
                        // adShown becomes true at the end of the first press even if only the
                        // delayed retry is pending, so every later press takes the second branch.
                        this.adShown = true;
                    } else {
                        if (config != null && config.getAdsPreferred() != null && config.getAdsPreferred().size() > 0) {
                            List<String> adScheme = config.getAdsPreferred();
                            if (adScheme != null) {
                                for (String adName : adScheme) {

                                    if (StringDecoder.decode("").equals(adName)) {
                                        if (adHelper.isMediationRewardedLoaded()) {
                                            // Inside this lambda, this refers to the activity,
                                            // which is what showMediationRewarded receives.
                                            adHelper.showMediationRewarded(this);
                                            adShown = true;
                                            buttonHandled[0] = true;
                                            waitingForAd = false;
                                            ++adShowCount;
                                            return;
                                        }
                                    } else if (StringDecoder.decode("").equals(adName)) {
                                        if (adHelper.isAudienceRewardLoaded())
                                            if (adHelper.showAudienceReward()) {
                                                buttonHandled[0] = true;
                                                waitingForAd = false;
                                                ++adShowCount;
                                                return;
                                            }
                                    } else if (StringDecoder.decode("").equals(adName)) {
                                        if (adHelper.isRewardPlacementReady(rewardPlacementKey) || adHelper.isRewardReady()) break;
                                    }
                                }
                            }
                        }

                        if (adHelper.isRewardPlacementReady(rewardPlacementKey)) {
                            adHelper.showRewardPlacement(this, rewardPlacementKey);
                            ++adShowCount;
                        } else if (adHelper.isRewardReady()) {
                            try {
                                if (config != null)
                                    adHelper.showAdByPlatform(config.getPreferredAdChannel());
                                else adHelper.showDefault();
                                ++adShowCount;
                            } catch (Exception e) {
                                e.printStackTrace();
                                adHelper.showDefault();
                            }
                        } else {
                            getHandler().postDelayed(() -> {
                                if (paused)
                                    return;
                                try {
                                    if (config != null) {
                                        if (adHelper.isRewardPlacementReady(rewardPlacementKey)) {
                                            adHelper.showRewardPlacement(this, rewardPlacementKey);
                                        } else if (adHelper.isInterstitialPlacementReady(interstitialPlacementKey)) {
                                            adHelper.showInterstitialPlacement(interstitialPlacementKey);
                                        } else {
                                            adHelper.showAdByPlatform(config.getPreferredAdChannel());
                                        }
                                    } else adHelper.showInterstitial();
                                    ++adShowCount;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    adHelper.showInterstitial();
                                }
                            }, 2000);
                        }
                    }
                    buttonHandled[0] = true;
                }).setNegativeButton(android.R.string.cancel, (dialog1, which) -> {
            try {
                FetchResult config = Settings.getInstance().getCurrentProfile();
                if (config != null && config.getAdsPreferred() != null && config.getAdsPreferred().size() > 0) {
                    List<String> adScheme = config.getAdsPreferred();
                    if (adScheme != null) {
                        for (String adName : adScheme) {
                            if (StringDecoder.decode("").equals(adName)) {
                                if (adHelper.isMediationInterstitialLoaded()) {
                                    adHelper.showMediationInterstitial(this);
                                    buttonHandled[0] = true;
                                    waitingForAd = false;
                                    ++adShowCount;
                                    return;
                                }
                            } else if (StringDecoder.decode("").equals(adName)) {
                                boolean interstitialLoaded = adHelper.isAudienceInterstitialLoaded();
                                // Logs an event whose name ends with the loaded flag as text. The
                                // readiness is then checked again before the show is tried.
                                Analytics.getInstance().logEvent(StringDecoder.decode("") + interstitialLoaded);
                                if (adHelper.isAudienceInterstitialLoaded())
                                    if (adHelper.showAudienceInterstitial()) {
                                        buttonHandled[0] = true;
                                        waitingForAd = false;
                                        ++adShowCount;
                                        return;
                                    }
                            } else if (StringDecoder.decode("").equals(adName)) {
                                if (adHelper.isInterstitialPlacementReady(interstitialPlacementKey) || adHelper.isInterstitialReady())
                                    break;
                            }
                        }
                    }
                }
                if (config != null)
                    if (adHelper.isInterstitialPlacementReady(interstitialPlacementKey)) {
                        adHelper.showInterstitialPlacement(interstitialPlacementKey);
                    } else {
                        adHelper.showInterstitialByPlatform(config.getPreferredAdChannel());
                    }
                else adHelper.showInterstitial();
                ++adShowCount;
            } catch (Exception e) {
                e.printStackTrace();
                adHelper.showInterstitial();
            }
            buttonHandled[0] = true;
        });
        // The remove-ads button appears only when the profile enables in-app billing. It does not
        // set buttonHandled, so the dismiss that follows still runs the fallback ad.
        try {
            FetchResult config = Settings.getInstance().getCurrentProfile();
            if (config != null && config.isShowInAppBilling())
                builder.setNeutralButton(R.string.remove_ads, (dialog1, which) -> {
                    connectFragment.showRemoveAdsDialog(MainActivityV3.this);
                });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The field now points at this new prompt, which onResume's progress check and later
        // replacements use.
        dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        });
        // Dismissal by back press, by an outside tap once allowed, or after the remove-ads button
        // falls back to an interstitial. It walks the same list as cancel and then tries the
        // placement or the default interstitial. The count goes up even if neither was ready.
        dialog.setOnDismissListener(dialogInterface -> {
            if (replacingPrompt[0]) {
                replacingPrompt[0] = false;
                return;
            }
            if (!buttonHandled[0]) {
                FetchResult config = Settings.getInstance().getCurrentProfile();
                if (config != null && config.getAdsPreferred() != null && config.getAdsPreferred().size() > 0) {
                    List<String> adScheme = config.getAdsPreferred();
                    if (adScheme != null) {
                        for (String adName : adScheme) {
                            if (StringDecoder.decode("").equals(adName)) {
                                if (adHelper.isMediationInterstitialLoaded()) {
                                    adHelper.showMediationInterstitial(this);
                                    waitingForAd = false;
                                    ++adShowCount;
                                    return;
                                }
                            } else if (StringDecoder.decode("").equals(adName)) {
                                if (adHelper.isAudienceInterstitialLoaded())
                                    if (adHelper.showAudienceInterstitial()) {
                                        waitingForAd = false;
                                        ++adShowCount;
                                        return;
                                    }
                            } else if (StringDecoder.decode("").equals(adName))
                                if (adHelper.isInterstitialPlacementReady(interstitialPlacementKey) || adHelper.isInterstitialReady()) break;
                        }
                    }
                }
                if (adHelper.isInterstitialPlacementReady(interstitialPlacementKey)) {
                    adHelper.showInterstitialPlacement(interstitialPlacementKey);
                } else {
                    adHelper.showInterstitial();
                }
                ++adShowCount;
            }
        });

        // Vertical content with the progress bar on top and the banner below it; setView installs
        // it before the dialog is shown.
        LinearLayout layout = new LinearLayout(MainActivityV3.this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The bar gets its look from the style applied through the ContextThemeWrapper.
        ContentLoadingProgressBar progressBar = new ContentLoadingProgressBar(new ContextThemeWrapper(MainActivityV3.this, R.style.ads_loading_progress_horizontal));
        // 180 dp wide with a 5 dp bottom margin, converted to pixels; at density 2.0 that is 360
        // px and 10 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        params.gravity = Gravity.CENTER_HORIZONTAL;
        progressBar.setLayoutParams(params);
        layout.addView(progressBar);

        // A separate banner inside the dialog whose unit id is decoded here; opening it logs an
        // event.
        AdView adView = new AdView(MainActivityV3.this);
        adView.setAdUnitId(StringDecoder.decode(""));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                analytics.logEvent(StringDecoder.decode(""));
            }
        });

        // The banner width in dp is the screen width minus the window's decor padding, divided by
        // density. Example: 1080 px with zero padding at density 2.75 gives 392.7, which truncates
        // to 392 dp.
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        float adWidthPixels = widthPixels - dialog.getWindow().getDecorView().getPaddingLeft()
                - dialog.getWindow().getDecorView().getPaddingRight();

        int adWidth = (int) (adWidthPixels / density);
        // Asks for an anchored adaptive banner for the current orientation, and uses SMART_BANNER
        // if no size is returned.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(dialog.getContext(), adWidth);
        if (adSize == null) adSize = AdSize.SMART_BANNER;
        adView.setAdSize(adSize);
        layout.addView(adView);
        dialog.setView(layout);
        adView.loadAd(adRequest);
        dialog.show();

        // Set after show: outside taps cannot close the dialog until an ad is ready or the bar
        // completes, when the loop allows it.
        dialog.setCanceledOnTouchOutside(false);

        // Maximum 1000, matching the loop in onResume. The bar is stored in loadingBar so that
        // onResume can restart the loop, and the loop itself starts after 500 ms.
        progressBar.setMax(1000);
        this.loadingBar = progressBar;
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same loop as in onResume: 6 per tick when any ad is ready and 2 otherwise,
                // repeating every 10 ms. At the end it animates the final value, allows outside
                // taps and clears loadingBar.
                int progress = progressBar.getProgress();
                if (progress < progressBar.getMax()) {
                    if (adHelper.isInterstitialPlacementReady(StringDecoder.decode("")) ||
                            adHelper.isInterstitialReady() ||
                            adHelper.isRewardPlacementReady(StringDecoder.decode("")) ||
                            adHelper.isRewardReady()) {
                        dialog.setCanceledOnTouchOutside(true);
                        progress += 6;
                    } else progress += 2;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressBar.setProgress(progress, false);
                    } else
                        progressBar.setProgress(progress);
                    getHandler().postDelayed(this, 10);
                } else {
                    dialog.setCanceledOnTouchOutside(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressBar.setProgress(progress, true);
                    } else
                        progressBar.setProgress(progress);

                    loadingBar = null;
                }
            }
        }, 500);
    }

    /**
     * Returns true when a dialog was shown or when the activity is paused with a Qq ad ready. It
     * returns false when blocked, when the Qq ads are not available, when loads were only started,
     * or when an interstitial was shown directly. In the blocked and failure cases
     * pendingClickListener is cleared; in the load and direct-show cases it keeps its earlier
     * value.
     */
    public boolean tryShowInterstitial(final String message, final View.OnClickListener listener) {

        try {
            // Resetting adDismissed on every call lets showAdPrompt run again until a Qq ad is
            // shown from this method's dialog.
            adDismissed = false;
            if (Settings.getInstance().needsUpdate()) {
                pendingClickListener = null;
                return false;
            }

            FetchResult config = Settings.getInstance().getCurrentProfile();
            if (config != null && adShowCount >= config.getMaxAdsShows()) {
                pendingClickListener = null;
                return false;
            }
            // The Qq path runs only when AdManager2.initialized is true and the tunnel interface
            // is down; otherwise the else at the end clears the listener and returns false.
            boolean tunnelUp = AdUtils.isTunnelInterfaceUp();
            if (AdManager2.initialized && !tunnelUp) {
                boolean interstitialLoaded = adHelper.isQqInterstitialValid() || adHelper.isQqRewardValid();
                // With neither Qq ad valid, both are loaded with listeners whose close callbacks
                // reload them while the tunnel stays down and then run the pending listener. No
                // dialog is shown and false is returned.
                if (!interstitialLoaded) {
                    if (!adHelper.isQqInterstitialValid())
                        adHelper.loadQqInterstitial(MainActivityV3.this,
                                new AdManager.AdListener2() {
                                    @Override
                                    public void onRewarded() {
                                        Toast.makeText(MainActivityV3.this, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
                                        Bundle bundle = new Bundle();
                                        bundle.putString(StringDecoder.decode(""), StringDecoder.decode(""));
                                        analytics.logEventWithParams(StringDecoder.decode(""), bundle);
                                        if (connectFragment != null)
                                            connectFragment.onTestModeChanged(true);
                                    }

                                    @Override
                                    public void onRewardedAdShown() {
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        boolean tunnelUp = AdUtils.isTunnelInterfaceUp();
                                        if (!tunnelUp) {
                                            // Inside the anonymous listener, this is the listener
                                            // itself, so the reload keeps the same callbacks.
                                            adHelper.loadQqInterstitial(MainActivityV3.this, this, AdFactory.getDeviceId(MainActivityV3.this));
                                        }
                                        if (pendingClickListener != null)
                                            pendingClickListener.onClick(null);
                                        pendingClickListener = null;
                                    }

                                    @Override
                                    public void onInterstitialAdOpened() {

                                    }
                                },
                                AdFactory.getDeviceId(MainActivityV3.this));

                    if (!adHelper.isQqRewardValid())
                        adHelper.loadQqReward(MainActivityV3.this, new AdManager.AdListener2() {
                            @Override
                            public void onRewarded() {
                                Toast.makeText(MainActivityV3.this, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
                                Bundle bundle = new Bundle();
                                bundle.putString(StringDecoder.decode(""), StringDecoder.decode(""));
                                analytics.logEventWithParams(StringDecoder.decode(""), bundle);
                                if (connectFragment != null)
                                    connectFragment.onTestModeChanged(true);
                            }

                            @Override
                            public void onRewardedAdShown() {
                            }

                            @Override
                            public void onAdClosed() {
                                boolean tunnelUp = AdUtils.isTunnelInterfaceUp();
                                if (!tunnelUp) {
                                    adHelper.loadQqReward(MainActivityV3.this, this);
                                }
                                if (pendingClickListener != null)
                                    pendingClickListener.onClick(null);
                                pendingClickListener = null;
                            }

                            @Override
                            public void onInterstitialAdOpened() {

                            }
                        });
                    return false;
                }

                // Returns true without a dialog while paused, and does not store the listener.
                if (paused) return true;
                // Bit sum: 1 for a valid interstitial plus 2 for a valid reward. A value of 1
                // means only the interstitial, which is shown directly, counted, and false is
                // returned. Values 2 and 3 go on to the dialog. The check above ensured at least
                // one was valid.
                int type = 0;
                if (adHelper.isQqInterstitialValid())
                    ++type;
                if (adHelper.isQqRewardValid())
                    type += 2;

                if (type < 2 && type > 0) {
                    adHelper.showQqInterstitial();
                    ++adShowCount;
                    return false;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityV3.this);

                // Same replacement rule as in showAdPrompt: the flag keeps the old dialog's
                // dismiss listener from firing its fallback.
                if (dialog != null && dialog.isShowing()) {
                    replacingPrompt[0] = true;
                    dialog.dismiss();
                }
                // Stored for the Qq close callbacks and the buttons below; the callbacks clear it
                // after running it.
                pendingClickListener = listener;
                final boolean[] buttonHandled = new boolean[]{false};
                builder.setTitle(R.string.tips)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                            if (adHelper.isQqRewardValid()) {
                                adHelper.showQqReward();
                                Analytics.getInstance().logEvent(StringDecoder.decode(""));
                                ++adShowCount;
                                adDismissed = true;
                            } else {
                                adHelper.loadQqReward(MainActivityV3.this, new BoostModeAdListenerSimple(MainActivityV3.this));
                                if (pendingClickListener != null)
                                    pendingClickListener.onClick(null);
                            }
                            buttonHandled[0] = true;
                        }).setNegativeButton(android.R.string.cancel, (dialog1, which) -> {
                    if (adHelper.isQqInterstitialValid()) {
                        adHelper.showQqInterstitial();
                        Analytics.getInstance().logEvent(StringDecoder.decode(""));
                        ++adShowCount;
                        adDismissed = true;
                    } else {
                        adHelper.loadQqInterstitial(MainActivityV3.this, new BoostModeAdListener(MainActivityV3.this), AdFactory.getDeviceId(MainActivityV3.this));
                        if (pendingClickListener != null)
                            pendingClickListener.onClick(null);
                    }
                    buttonHandled[0] = true;
                });

                // The remove-ads button also runs the pending listener. It does not set
                // buttonHandled, so the dismiss listener that follows still goes through its
                // fallback.
                if (config != null && config.isShowInAppBilling())
                    builder.setNeutralButton(R.string.remove_ads, (dialog1, which) -> {
                        connectFragment.showRemoveAdsDialog(MainActivityV3.this);
                        if (pendingClickListener != null)
                            pendingClickListener.onClick(null);
                    });
                dialog = builder.create();
                dialog.setOnShowListener(dialogInterface -> {
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(params);
                });
                // The fallback shows a valid Qq interstitial, counted, with adDismissed set.
                // Otherwise it loads one and runs the pending listener.
                dialog.setOnDismissListener(dialogInterface -> {
                    if (replacingPrompt[0]) {
                        replacingPrompt[0] = false;
                        return;
                    }
                    if (!buttonHandled[0]) {
                        if (adHelper.isQqInterstitialValid()) {
                            adHelper.showQqInterstitial();
                            Analytics.getInstance().logEvent(StringDecoder.decode(""));
                            ++adShowCount;
                            adDismissed = true;
                        } else {
                            adHelper.loadQqInterstitial(MainActivityV3.this, new BoostModeAdListener(MainActivityV3.this), AdFactory.getDeviceId(MainActivityV3.this));
                            if (pendingClickListener != null)
                                pendingClickListener.onClick(null);
                        }
                    }
                });

                // This layout holds only the banner, with no progress bar, so loadingBar and the
                // onResume loop are not involved with this dialog.
                LinearLayout layout = new LinearLayout(MainActivityV3.this);
                layout.setOrientation(LinearLayout.VERTICAL);

                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                AdView adView = new AdView(MainActivityV3.this);
                adView.setAdUnitId(StringDecoder.decode(""));
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        analytics.logEvent(StringDecoder.decode(""));
                    }
                });

                // Same banner width calculation as in showAdPrompt: screen pixels minus decor
                // padding, divided by density.
                Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                float widthPixels = outMetrics.widthPixels;
                float density = outMetrics.density;

                float adWidthPixels = widthPixels - dialog.getWindow().getDecorView().getPaddingLeft()
                        - dialog.getWindow().getDecorView().getPaddingRight();

                int adWidth = (int) (adWidthPixels / density);
                AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(dialog.getContext(), adWidth);
                if (adSize == null) adSize = AdSize.SMART_BANNER;
                adView.setAdSize(adSize);
                layout.addView(adView);
                dialog.setView(layout);
                adView.loadAd(adRequest);
                dialog.show();
            } else {
                pendingClickListener = null;
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            pendingClickListener = null;
        }
        return false;
    }
}
