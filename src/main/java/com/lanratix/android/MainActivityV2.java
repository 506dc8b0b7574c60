/*
 * Runs the main screen: a toolbar, a left navigation drawer, a three-tab pager, and rewarded,
 * interstitial and banner ads, plus an update check and a remote notice dialog. onCreate builds
 * the ad controller first, then sets analytics, then calls initViews to find the views and
 * initData to fill the pager and attach the drawer, refresh and toolbar listeners. initData
 * depends on the adapter that initViews installs. The update check and the notice fetch run on a
 * background executor and return through runOnUiThread. The paused flag, set in onPause and
 * cleared in onResume, stops the notice dialog, the reward prompt and the delayed ad calls from
 * appearing while the activity is in the background.
 */
package com.lanratix.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.common.componentes.activity.ImmersiveFragmentActivity;
import com.lanratix.android.connect.AboutFragment;
import com.lanratix.android.connect.ConnectFragment;
import com.lanratix.android.connect.SettingsFragment;
import com.lanratix.android.service.WatcherService;
import com.lanratix.ss.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import com.lanratix.android.task.AppExecutors;

import ads.mediation.AdManager;
import ads.mediation.AdManager2;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.settings.analytics.ConnectionMonitor;
import app.network.ApiClient;
import app.config.FetchResult;
import app.settings.Settings;
import app.lib.handler.webkit.WebViewHelper;
import app.diagnostics.IntentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityV2 extends ImmersiveFragmentActivity {

    private static final String TAG = StringDecoder.decode("");

    private ViewPager viewPager;
    /**
     * Time in milliseconds of the first back press in the current exit sequence, or -1 when no
     * press is pending.
     */
    private long firstBackPressedTime = -1;
    /**
     * Tab titles, filled once in initData. Their count is the pager's page count. Only indices 0
     * to 2 get a fragment, so the title array must hold at most three entries or getItem has no
     * fragment for the extra page.
     */
    private List<String> titles = new ArrayList<>();
    private NavigationView navigationView;
    private SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private DrawerLayout drawerLayout;
    private Analytics analytics;

    /**
     * Created with the activity, but it only reports once onCreate has set its listener and
     * started it.
     */
    private ConnectionMonitor connectionMonitor = new ConnectionMonitor();
    private AdManager rewardedAdController;

    /**
     * Becomes true after the first OK in the reward prompt. Later OKs then take the branch that
     * may fall back to an interstitial. Nothing in this class resets it.
     */
    private boolean rewardedAdRequested = false;

    /**
     * True between onPause and onResume. Background callbacks and delayed ad calls check it before
     * showing anything.
     */
    private boolean paused = false;
    /**
     * Holds the last reward prompt so that a new prompt can dismiss one that is still showing.
     */
    private AlertDialog adDialog;

    private void initViews() {
        View contentView = findViewById(R.id.content);
        // Adds the status bar height to the top padding so the content starts below the status
        // bar. initViews runs once, so the padding is added only once.
        contentView.setPadding(
                contentView.getPaddingLeft(),
                contentView.getPaddingTop() + getStatusBarHeight(),
                contentView.getPaddingRight(),
                contentView.getPaddingBottom()
        );

        toolbar = findViewById(R.id.tool_bar);
        toolbar.inflateMenu(R.menu.activity_main_v2);
        // action_ss is removed right after inflation, so the toolbar listener's branch for it is
        // never reached from this menu.
        toolbar.getMenu().removeItem(R.id.action_ss);

        drawerLayout = findViewById(R.id.drawer_layout);
        // syncState draws the drawer icon for the drawer's current state. Registering the toggle
        // as the drawer listener keeps the icon in step while the drawer slides.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                0, 0);
        toggle.syncState();
        drawerLayout.setDrawerListener(toggle);

        viewPager = findViewById(R.id.view_pager);
        // The adapter starts with an empty fragment list. initData fills it and calls
        // notifyDataSetChanged, so initViews must run before initData.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        navigationView = findViewById(R.id.nv_menu_left);
        // The header is inflated against the navigation view for its layout params but not
        // attached. addHeaderView then attaches it once, with extra top padding for the status
        // bar.
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_navgation_header, navigationView, false);
        headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop() + getStatusBarHeight(), headerView.getPaddingRight(),
                headerView.getPaddingBottom());
        navigationView.addHeaderView(headerView);
        // Extra bottom padding of the navigation bar height keeps the drawer content from sitting
        // under the system navigation bar.
        View leftContainer = findViewById(R.id.left_container);
        leftContainer.setPadding(leftContainer.getPaddingLeft(), leftContainer.getPaddingTop(), leftContainer.getPaddingRight(),
                leftContainer.getPaddingBottom() + IntentUtils.getNavigationBarHeight(this));

        // Tapping the email text copies it to the clipboard. The toast shows only when the
        // clipboard service was found.
        findViewById(R.id.tv_email).setOnClickListener(v -> {
            // 复制进剪贴板
            TextView tvEmail = findViewById(R.id.tv_email);
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(StringDecoder.decode(""));
            ClipData clipData = ClipData.newPlainText(getString(R.string.app_name), tvEmail.getText().toString());
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });

        refreshLayout = findViewById(R.id.refresh_layout);
        // Swipe-to-refresh is turned off for the user. The spinner is driven only through
        // setRefreshing.
        refreshLayout.setEnabled(false);
    }

    private void initData() {
        // Titles are appended, not replaced, which relies on initData running once per activity
        // instance.
        titles.addAll(Arrays.asList(getResources().getStringArray(R.array.viewpager_titles)));
        // The title's position picks the fragment: 0 gets the connect page, 1 the settings page
        // and 2 the about page. Any higher index adds nothing.
        for (int i = 0; i < titles.size(); ++i) {
            List<Fragment> fragmentList = ((TabPagerAdapter) viewPager.getAdapter()).fragments;
            switch (i) {
                case 0:
                    fragmentList.add(new ConnectFragment());
                    break;
                case 1:
                    fragmentList.add(new SettingsFragment());
                    break;
                case 2:
                    fragmentList.add(new AboutFragment());
                    break;
            }
        }

        // The adapter was attached while empty, so the pager must be told that its count and items
        // have changed.
        viewPager.getAdapter().notifyDataSetChanged();

        // Handled entries return true. The share entry shows its dialog and then reaches the
        // closing return false, as unknown items do.
        navigationView.setNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.nav_comment) {
                analytics.logEvent(StringDecoder.decode(""));
                // Any failure to open the store is caught and printed, so the click cannot crash
                // the activity.
                try {
                    IntentUtils.openMarket(this, getPackageName(), StringDecoder.decode(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            else if (item.getItemId() == R.id.nav_system_setting) {
                analytics.logEvent(StringDecoder.decode(""));
                Intent intent = IntentUtils.createAppSettingsIntent(this, getPackageName());
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            else if (item.getItemId() == R.id.nav_share_vpn) {
                analytics.logEvent(StringDecoder.decode(""));
                DialogHelper.createShareDialog(this).show();
            }

            else if (item.getItemId() == R.id.nav_contact_us) {
                analytics.logEvent(StringDecoder.decode(""));

                Intent intent = IntentUtils.createEmailIntent(
                        StringDecoder.decode(""), getString(R.string.galaxy_lab),
                        "",
                        StringDecoder.decode("")
                );
                startActivity(intent);

                return true;
            }

            else if (item.getItemId() == R.id.nav_copy_download_link) {
                analytics.logEvent(StringDecoder.decode(""));

                String downLoadUrlFormat = StringDecoder.decode("");

                String packageName = StringDecoder.decode("");

                // The link comes from formatting the decoded template with the decoded package
                // name and a second decoded argument. It is then copied like the email text.
                String marketUrl = String.format(downLoadUrlFormat, packageName, StringDecoder.decode(""));

                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(StringDecoder.decode(""));
                ClipData clipData = ClipData.newPlainText(getString(R.string.app_name), marketUrl);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                }

                return true;
            }

            else if (item.getItemId() == R.id.nav_check_update) {
                analytics.logEvent(StringDecoder.decode(""));

                // The config fetch is network work, so it runs on the background executor. Its
                // result comes back to the UI thread through runOnUiThread.
                AppExecutors.getInstance().getExecutor().background().execute(() -> {
                    if (isFinishing()) {
                        return;
                    }
                    // A null result goes to the else branch and shows the same up-to-date toast as
                    // a current version would.
                    FetchResult result = ApiClient.getInstance().fetchConfig(Settings.getInstance().getRoutes(), false, true);
                    if (result != null) {
                        runOnUiThread(() -> {
                            // Checked again because the activity can finish while the fetch runs,
                            // and a dialog cannot be shown for a finished activity.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            // Example: a newest version of 140 is greater than 139, so the update
                            // dialog shows. A newest version of 139 or lower shows the up-to-date
                            // toast instead.
                            if (139 < result.getNewestVersion()) {
                                new AlertDialog.Builder(this)
                                        .setTitle(R.string.need_update)
                                        .setMessage(R.string.has_newest_version)
                                        .setPositiveButton(R.string.update, (dialog, which) -> {
                                            // If opening the store throws, a toast appears and the
                                            // app URL from the fetch result is opened instead. A
                                            // failure there is only printed.
                                            try {
                                                dialog.dismiss();
                                                IntentUtils.openMarket(this, StringDecoder.decode(""),
                                                        StringDecoder.decode("")
                                                );
                                            } catch (Exception exception) {
                                                Toast.makeText(this,
                                                        StringDecoder.decode(""),
                                                        Toast.LENGTH_LONG).show();
                                                try {
                                                    IntentUtils.openUrl(this, result.getAppUrl());
                                                } catch (Exception exception2) {
                                                    exception2.printStackTrace();
                                                }
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .create()
                                        .show();
                            } else {
                                Toast.makeText(this, R.string.is_newest_version, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        runOnUiThread(() ->
                                Toast.makeText(this, R.string.is_newest_version, Toast.LENGTH_LONG).show());
                    }
                });

                return true;
            }

            return false;
        });

        // Ends the refresh at once, so a refresh gesture does no work here.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(false);
        });

        // Returns true for every item, so every toolbar click counts as consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_ad) {
                analytics.logEvent(StringDecoder.decode(""));
                showRewardAdDialog(getString(R.string.watch_reward_video));
            } else if (item.getItemId() == R.id.action_ss) {
                startActivity(new Intent(this, MainActivityV3.class));
            } else if (item.getItemId() == R.id.action_connect) {
                analytics.logEvent(StringDecoder.decode(""));
                // Sent through LocalBroadcastManager, so only receivers registered with it inside
                // this app process get the connect request.
                Intent intent = new Intent(StringDecoder.decode(""));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            return true;
        });
    }

    /**
     * Fetches a URL in the background and shows it in a full-width WebView dialog. Nothing is
     * shown if the URL is empty, if it lacks the decoded substring, or if the activity is paused
     * by the time the result reaches the UI thread.
     */
    private void showNoticeDialogIfNeeded() {
        AppExecutors.getInstance().getExecutor().background().execute(() -> {
            String url = ApiClient.getInstance().fetchMessage(new StringBuilder());
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (!url.contains(StringDecoder.decode(""))) {
                return;
            }
            runOnUiThread(() -> {
                if (paused) {
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setView(R.layout.layout_webview)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                // Each time the dialog shows, this forces full width and wrap-content height, then
                // binds the WebView and loads the URL. It is skipped if the WebView is not found.
                dialog.setOnShowListener(dialog1 -> {
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(layoutParams);

                    WebView webView = dialog.findViewById(R.id.web_view);
                    if (webView != null) {
                        WebViewHelper.bind(webView, null, true);
                        webView.loadUrl(url);
                    }
                });
                // Unbinds the WebView on dismiss, pairing with the bind in the show listener.
                dialog.setOnDismissListener(dialog1 -> {
                    WebView webView = dialog.findViewById(R.id.web_view);
                    WebViewHelper.unbind(webView, false);
                });

                dialog.show();
            });
        });
    }

    /**
     * The update is posted to the activity's handler. onPause clears that handler's queue, so an
     * update posted just before pausing can be dropped.
     */
    public void updateConnectMenuTitle(boolean isDisconnect) {
        getHandler().post(() -> {
            if (toolbar != null) {
                Menu menu = toolbar.getMenu();
                if (menu == null) {
                    return;
                }
                MenuItem item = menu.findItem(R.id.action_connect);
                if (item != null) {
                    item.setTitle(isDisconnect ? R.string.disconnect : R.string.connect);
                }
            }
        });
    }

    /**
     * Valid only after onCreate has run initViews, because refreshLayout is null until then.
     */
    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped context becomes this activity's base, so its resource and system-service
        // lookups go through the wrapper.
        super.attachBaseContext(new StringFixContextWrapper(base));
    }

    /**
     * An open drawer is closed first. Otherwise, exiting takes two presses within 3000 ms.
     * Example: presses at 0 and 2500 ms exit. With presses at 0 and 4000 ms, the second resets the
     * time and calls itself again, counting as a new first press with a fresh toast.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }

        long now = System.currentTimeMillis();
        if (firstBackPressedTime < 0) {
            // first time
            firstBackPressedTime = now;
            Toast.makeText(this, R.string.double_click_to_exit_app, Toast.LENGTH_SHORT).show();
        } else {
            if (now - firstBackPressedTime < 3000) {
                super.onBackPressed();
            } else {
                firstBackPressedTime = -1;
                // too late for a second press: this one counts as the first
                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_v2);

        // The ad SDK is configured and initialized before the controller that uses it is built.
        AdManager2.configureAdSettings(this);
        AdManager2.initializeAds(this, StringDecoder.decode(""), false);

        rewardedAdController = new AdManager(this, StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""));
        // Each content callback first checks that the pager and adapter exist, then reaches the
        // first pager fragment. A reward turns test mode on, while closing the ad or opening an
        // interstitial turns it off.
        rewardedAdController.setAdListener(new AdManager.AdListener2() {
            @Override
            public void onRewarded() {
                Toast.makeText(MainActivityV2.this, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
                analytics.logEvent(StringDecoder.decode(""));
                if (viewPager == null) {
                    return;
                }
                if (viewPager.getAdapter() == null) {
                    return;
                }
                Fragment fragment = ((TabPagerAdapter) viewPager.getAdapter()).fragments.get(0);
                // The type check guards the cast in case page 0 is not the connect fragment.
                if (fragment instanceof ConnectFragment) {
                    ((ConnectFragment) fragment).onTestModeChanged(true);
                }
            }

            @Override
            public void onRewardedAdShown() {
                analytics.logEvent(StringDecoder.decode(""));
            }

            @Override
            public void onAdClosed() {
                analytics.logEvent(StringDecoder.decode(""));
                if (viewPager == null) {
                    return;
                }
                if (viewPager.getAdapter() == null) {
                    return;
                }
                Fragment fragment = ((TabPagerAdapter) viewPager.getAdapter()).fragments.get(0);
                if (fragment instanceof ConnectFragment) {
                    ((ConnectFragment) fragment).onTestModeChanged(false);
                }
            }

            @Override
            public void onInterstitialAdOpened() {
                analytics.logEvent(StringDecoder.decode(""));
                if (viewPager == null) {
                    return;
                }
                if (viewPager.getAdapter() == null) {
                    return;
                }
                Fragment fragment = ((TabPagerAdapter) viewPager.getAdapter()).fragments.get(0);
                if (fragment instanceof ConnectFragment) {
                    ((ConnectFragment) fragment).onTestModeChanged(false);
                }
            }
        });

        // Ads are loaded up front. showRewardAdDialog loads again on every call, so an ad is more
        // likely to be ready when the user asks.
        rewardedAdController.loadAds();

        // Assigned before onResume logs through it and before any drawer or toolbar listener can
        // be clicked.
        analytics = Analytics.getInstance();

        initViews();

        initData();

        // Each connection value reported is stored in the default shared preferences and logged as
        // an event parameter, both under decoded keys.
        connectionMonitor.setListener(value -> {
            Bundle params = new Bundle();
            params.putString(StringDecoder.decode(""), value);
            PreferenceManager.getDefaultSharedPreferences(MainActivityV2.this).edit().putString(StringDecoder.decode(""), value).apply();
            analytics.logEventWithParams(StringDecoder.decode(""), params);
        });
        connectionMonitor.startMonitoring(getApplicationContext());

        showNoticeDialogIfNeeded();

        // The Firebase call is wrapped in a try block so a failure there cannot abort onCreate. An
        // unsuccessful task only logs a warning.
        try {
            FirebaseInstanceId.a().b().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.w(TAG, StringDecoder.decode(""), task.getException());
                    return;
                }

                task.getResult().a();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ad controller and drops any pending handler callbacks, including delayed ad
        // shows, before the activity is torn down.
        rewardedAdController.destroy();
        rewardedAdController.destroyQqInterstitial();
        getHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Sets paused, stops the spinner and drops queued callbacks, such as the 2-second delayed
        // ad shows and posted menu-title updates, so none of them run while in the background.
        rewardedAdController.pause();
        paused = true;
        refreshLayout.setRefreshing(false);
        getHandler().removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Logs, resumes ads and clears paused on every resume. startService runs on each resume
        // too, and a service that is already running just gets another start command.
        analytics.logEvent(StringDecoder.decode(""));
        rewardedAdController.resume();
        paused = false;
        super.onResume();

        startService(new Intent(this, WatcherService.class));
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * Reloads ads on every call, but shows the prompt only when the activity is not paused and the
     * pager is on the first tab.
     */
    public void showRewardAdDialog(String message) {
        rewardedAdController.loadAds();
        if (paused) {
            return;
        }

        if (viewPager.getCurrentItem() != 0) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A new banner view and ad request are created for each prompt.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(StringDecoder.decode(""));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                analytics.logEvent(StringDecoder.decode(""));
            }
        });
        adView.loadAd(adRequest);

        // Dismissing a previous prompt fires that prompt's own dismiss listener, which shows an
        // interstitial if neither of its buttons was pressed.
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
        }

        // A one-element array so the button lambdas can record that they ran. Buttons dismiss the
        // dialog, and without this flag the dismiss listener would also show an interstitial.
        final boolean[] preHandled = new boolean[]{false};

        adDialog = builder
                .setTitle(R.string.tips)
                .setMessage(message)
                .setView(adView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // First OK: drop the interstitial, reload, and show the default ad now if the
                    // reward is ready, or 2000 ms later unless paused. Later OKs: show it if
                    // ready. Otherwise reload, and after 2000 ms show an interstitial only if the
                    // reward is still not ready and the activity is not paused.
                    if (!rewardedAdRequested) {
                        rewardedAdController.destroyQqInterstitial();
                        rewardedAdController.loadAds();
                        if (!rewardedAdController.isRewardReady()) {
                            getHandler().postDelayed(() -> {
                                if (paused) {
                                    return;
                                }
                                rewardedAdController.showDefault();
                            }, 2000);
                        } else {
                            rewardedAdController.showDefault();
                        }
                        rewardedAdRequested = true;
                    } else {
                        if (!rewardedAdController.isRewardReady()) {
                            rewardedAdController.loadAds();
                            getHandler().postDelayed(() -> {
                                if (rewardedAdController.isRewardReady()) {
                                    return;
                                }
                                if (paused) {
                                    return;
                                }
                                rewardedAdController.showInterstitial();
                            }, 2000);
                        } else {
                            rewardedAdController.showDefault();
                        }
                    }
                    preHandled[0] = true;
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    rewardedAdController.showInterstitial();
                    preHandled[0] = true;
                })
                .create();
        // Forces the prompt to full width once its window exists.
        adDialog.setOnShowListener(dialog1 -> {
            WindowManager.LayoutParams layoutParams = adDialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            adDialog.getWindow().setAttributes(layoutParams);
        });
        adDialog.setOnDismissListener(dialog -> {
            if (!preHandled[0]) {
                rewardedAdController.showInterstitial();
            }
        });
        adDialog.show();
    }

    /**
     * Page count comes from titles while pages come from fragments, so the two lists must line up
     * by index. FragmentPagerAdapter calls getItem only for a page whose fragment is not already
     * in the fragment manager.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int i) {
            Log.i(StringDecoder.decode(""), StringDecoder.decode("") + fragments.get(i).toString());
            return fragments.get(i);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Logs the position each time a page is instantiated or re-attached.
            Object object = super.instantiateItem(container, position);
            Log.i(StringDecoder.decode(""), StringDecoder.decode("") + position);
            return object;
        }
    }
}
