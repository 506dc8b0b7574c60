/*
 * Drives the main connect screen of a VPN client. A tap or broadcast goes through toggleConnection
 * and connectNode, which on a background thread asks selectNode to build a Profile from one of
 * several server sources, stores it, and then asks for VPN permission so that onActivityResult can
 * hand it to Core or to Clash. State reports from both engines (q, the Clash observer,
 * onVpnStopped) update the UI, start or stop traffic polling and launch runConnectionTest. That
 * test's probes may call retryCallback to stop the engines so that tryNextNode connects the next
 * candidate in pendingNodes. The fields pendingNodes, switchingNode, trafficExceeded and paused
 * are shared between the main thread, executor threads and coroutine callbacks. Purchases, payment
 * results, a notice dialog, sharing and the server-choice bottom sheet are handled here too, all
 * wired up in onCreate and onViewCreated.
 */
package com.lanratix.android.connect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.nt.NtED;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.braintreepayments.api.v.c0;
import com.common.componentes.activity.ActionBarFragmentActivity;
import com.common.componentes.activity.BaseFragmentActivity;
import com.common.componentes.activity.ImmersiveFragmentActivity;
import com.lanratix.android.DialogHelper;
import com.lanratix.android.MainActivityV3;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.android.SimpleImmersiveFragmentActivity;
import com.lanratix.android.billing.BillingMethodDialog;
import com.lanratix.android.task.AppExecutors;
import com.lanratix.android.service.WatcherService;
import com.lanratix.ss.remote.Broadcasts;
import com.lanratix.ss.remote.AssetExtractor;
import com.lanratix.ss.remote.ClashRemote;
import com.github.kr328.clash.service.remote.IClashManager;
import com.github.kr328.clash.service.remote.ClashService;
import com.github.kr328.clash.service.model.ProfileItem;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.github.shadowsocks.e.c_2;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.common.ui.fragment.BaseFragment;
import app.handler.webview.WebViewFragment;
import app.crypto.CryptoHelper;
import app.diagnostics.IntentUtils;
import app.settings.Flags;
import app.settings.Settings;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.network.ApiClient;
import app.network.NetworkTester;
import app.vpn.core.clash.AsyncUtils;
import app.settings2.ProfileUtils;
import app.config.UserStatus;
import app.config.ImageInfo;
import app.config.FetchResult;
import app.settings.model.NetworkInfo;
import app.config.AccountProfile;
import app.config.NodeProfile;
import app.vpn.core.model.PurchaseDetails;
import app.config.PurchaseDetail;
import app.config.ServerEntry;
import app.config.SpeedTestConfig;
import app.config.Setting;
import app.config.SpeedResult;
import app.vpn.core.model.response.PurchaseResult;
import app.fetch.AdUtils;
import app.vpn.core.util.BillingManager;
import app.vpn.core.util.PingUtils;
import app.fetch.HostProbe;
import app.vpn.core.util.SpeedFormatter;
import lib.clash.shared.service.data.model.Configuration;
import lib.clash.shared.service.data.model.LogMessage;
import lib.clash.shared.service.data.model.Proxy;
import lib.clash.shared.service.data.model.ProxyGroup;
import lib.clash.shared.service.data.model.ProxySort;
import lib.clash.shared.service.data.model.RunningState;
import lib.clash.shared.service.data.store.Slot;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;

import kotlinx.coroutines.Dispatchers;

/**
 * Implements c_2.a: the methods s, b, e, q, K and G near the end are its callbacks here, and both
 * onCreate and e() pass this instance to vpnConnection.b.
 */
public class ConnectFragment extends BaseFragment implements c_2.a {

    private TextView startText;
    private TextView networkStatesText;
    private TextView testNetworkText;
    private TextView nodeText;
    private TextView nodeNameText;
    private ImageView statusDot;
    private TextView connectStatusText;
    private LinearLayout downloadLayout;
    private LinearLayout uploadLayout;
    private TextView downloadSpeedText;
    private TextView uploadSpeedText;
    private TextView downloadUnitText;
    private TextView uploadUnitText;
    private FrameLayout settingsLayout;
    private FrameLayout pcLayout;
    private FrameLayout removeAdLayout;
    private FrameLayout shareLayout;
    private ImageView tipsImage;
    private LinearLayout connectingLayout;
    private TextView testingMsgText;
    private Button retryButton;
    private ImageView removeAdImage;
    private BottomSheetBehavior<FrameLayout> bottomSheetBehavior;
    /**
     * Profiles taken from dashboardFragment.getProfiles() at the start of each toggleConnection.
     * connectNode and connectToNode search it by id so that a rebuilt profile keeps the rx and tx
     * totals of the stored one.
     */
    private List<Profile> nodes;
    /**
     * Last Core-side state, written by s, b and q and null until the first of them runs.
     * isServiceActive treats null as active because only Stopped counts as inactive, while
     * onActivityResult treats null like a state that cannot stop.
     */
    com.github.shadowsocks.bg.g_2 serviceState;
    /**
     * Most recent statistics object handed to G; G passes this same object on to updateTrafficUi.
     */
    private com.github.shadowsocks.e.d_2 lastStats;
    private Analytics analytics;
    /**
     * FetchResult copied from dashboardFragment when a node-update broadcast arrives. While it is
     * null, the test and state methods fall back to their built-in defaults of 1000 ms delay and
     * 5000 ms timeout.
     */
    private FetchResult config;
    private NotificationManager notificationManager;
    /**
     * Node to connect. It is set by the selection broadcast or by toggleConnection, which defaults
     * it to the first entry of the first group.
     */
    private ServerEntry selectedNode;
    /**
     * Child fragment in the bottom sheet, created in initDashboardFragment. It supplies config,
     * profiles and groups, and receives the connecting and connected flags from this screen.
     */
    private ServerChooseFragment dashboardFragment;

    /**
     * Created in onCreate, paused and resumed with the fragment, and used by showRemoveAdsDialog
     * to query the product while billingAvailable is true.
     */
    BillingManager billingClient;
    /**
     * Latest purchase kept by the billing callbacks: a matching PURCHASED one at setup, or the
     * first one reported by an OK or ITEM_ALREADY_OWNED update.
     */
    private Purchase purchase;
    /**
     * Open notice dialog or null. onVisibilityChanged fetches a new notice only while this is
     * null, and the dismiss listener sets it back to null.
     */
    private AlertDialog noticeDialog;

    /**
     * Remaining candidates from the last node-list fetch in selectNode, in ping order when local
     * ping ranking ran; tryNextNode takes them from the front. It becomes null when a test passes,
     * when the list runs out, on a stop broadcast and when the speed-limit prompt shows. Whether
     * it is non-null decides runConnectionTest's needChange, so a null list means a failed test
     * shows retry instead of switching node.
     */
    private volatile List<NodeProfile> pendingNodes;
    /**
     * Built once per fragment. onCreate calls b(ctx, this), onResume calls e(500L), onPause calls
     * e(0L), and onDestroy calls e(0L) and then c(ctx).
     */
    private c_2 vpnConnection = new c_2(true);
    /**
     * Action names through which other screens reach statusReceiver; onCreate registers these
     * three plus one more decoded action with the local broadcast manager.
     */
    public static final String ACTION_NODES_UPDATED = StringDecoder.decode("");
    public static final String ACTION_SERVICE_RESTART = StringDecoder.decode("");
    public static final String ACTION_SERVICE_STATE = StringDecoder.decode("");
    /**
     * Tag for this screen's log lines, also used as the name of the polling HandlerThread.
     */
    private static final String LOG_TAG = StringDecoder.decode("");
    /**
     * Key of the cached server-map JSON in the private key-value store; rotatePassword reads it
     * and writes it back.
     */
    private static final String SERVER_CACHE_KEY = StringDecoder.decode("");

    static {
        new ConnectFragment();
    }

    /**
     * Read by setupBottomSheet for the sheet's hideable flag and by its accessibility delegate.
     */
    boolean canDismissSheet = true;
    /**
     * Main-looper handler that carries every connection-test timer.
     * removeCallbacksAndMessages(null) on it, as in setConnectingVisible(false) and
     * runConnectionTest, cancels all of them at once, including timers from earlier test rounds.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Background thread for the one-second traffic poll. startPolling creates it lazily, and
     * stopPolling quits it and drops pollHandler, so the next start builds both again.
     */
    private HandlerThread pollThread;
    private Handler pollHandler;
    /**
     * True from each successful connect until the first positive traffic reading is reported. This
     * makes Settings.reportTraffic run at most once per connection, in both the polling task and
     * G.
     */
    private boolean trafficMonitoring = false;
    /**
     * Receives Clash lifecycle callbacks once onCreate adds it to ClashRemote; onDestroy removes
     * it. Only onStopped and onProfileChanged do real work, because onVpnStarted and onVpnReset
     * are empty.
     */
    private Broadcasts.Observer clashObserver = new Broadcasts.Observer() {
        @Override
        public void onServiceRecreated() {
        }

        @Override
        public void onStarted() {
            onVpnStarted();
        }

        @Override
        public void onStopped(@Nullable String str) {
            onVpnStopped(str);
        }

        @Override
        public void onProfileChanged() {
            // Runs on the IO dispatcher with the Clash manager, which may be null. A null manager
            // skips all the configuration below and still posts the UI refresh.
            AsyncUtils.runIo(Dispatchers.getIO(), new Function2<IClashManager, Continuation, Object>() {
                @Override
                public Object invoke(IClashManager service, Continuation continuation) {
                    if (service != null) {
                        // The route of the current Core profile wins over the one in Settings. It
                        // decides between Global and Rule mode and which group gets a proxy
                        // selected.
                        String route = Settings.getInstance().getRoute();
                        Profile currentProfile = Core.INSTANCE.f().getMain();
                        if (currentProfile != null && !TextUtils.isEmpty(currentProfile.getRoute()))
                            route = currentProfile.getRoute();
                        Configuration configuration = service.getConfiguration(Slot.Session);
                        // First pass: an unset mode is filled in and saved, and the task returns
                        // without setting the log level and without posting a refresh. A later
                        // onProfileChanged call reaches the steps below. Example: a route equal to
                        // the decoded marker gives Mode.Global, and any other route gives
                        // Mode.Rule.
                        if (configuration.getMode() == null) {
                            configuration.setMode(StringDecoder.decode("").equalsIgnoreCase(route) ? RunningState.Mode.Global : RunningState.Mode.Rule);
                            service.setConfiguration(Slot.Session, configuration);
                            return false;
                        }
                        // A log level that is already set marks the configuration as done, so
                        // repeated profile changes stop here and post nothing.
                        if (configuration.getLogLevel() != null) {
                            return false;
                        }
                        // Log level and LAN access are set together and saved in a single
                        // setConfiguration call before any proxy is selected.
                        configuration.setLogLevel(LogMessage.Level.Error);
                        boolean allowLan = com.github.shadowsocks.preference.DataStore.INSTANCE.s().getBoolean(StringDecoder.decode(""), false);
                        configuration.setAllowLan(allowLan);
                        service.setConfiguration(Slot.Session, configuration);
                        // Selects the first URLTest proxy found in a Selector group, scanning
                        // groups in the order listProxyGroups returns them. Empty Selector groups
                        // and other group types are skipped.
                        List<String> list = service.listProxyGroups(false);
                        if (list.size() > 0) {
                            loop:
                            for (String group : list) {
                                ProxyGroup proxyGroup = service.getProxyGroup(group, ProxySort.Default);
                                List<Proxy> entries = proxyGroup.getProxies();
                                if (proxyGroup.getType() == Proxy.Type.Selector && entries.size() > 0) {
                                    for (Proxy entry : entries) {
                                        // in global mode only the GLOBAL group gets an URL test proxy
                                        boolean skip = StringDecoder.decode("").equalsIgnoreCase(route)
                                                ? !group.equalsIgnoreCase(StringDecoder.decode("")) || entry.getType() != Proxy.Type.URLTest
                                                : entry.getType() != Proxy.Type.URLTest;
                                        if (skip)
                                            continue;
                                        // break loop leaves both loops, so at most one proxy is
                                        // selected across all groups.
                                        service.selectProxy(group, entry.getName());
                                        break loop;
                                    }
                                }
                            }
                        }
                    }
                    // Reached only after the log-level step or when there is no manager; it
                    // re-reads Clash state on the UI thread.
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ConnectFragment.this.onNodesRefreshed();
                        }
                    });
                    return true;
                }
            }, new Continuation<Object>() {
                @NonNull
                @Override
                public CoroutineContext getContext() {
                    return Dispatchers.getIO();
                }

                @Override
                public void resumeWith(@NonNull Object o) {

                }
            });
        }

        @Override
        public void onProfileLoaded() {
            onVpnReset();
        }
    };

    private boolean isTrafficMonitoring() {
        return trafficMonitoring;
    }

    private void setTrafficMonitoring(boolean monitoring) {
        this.trafficMonitoring = monitoring;
    }

    private boolean isServiceActive() {
        // True unless both engines are down: serviceState must be exactly Stopped and ClashRemote
        // must report not running. A null serviceState therefore counts as active.
        return serviceState != com.github.shadowsocks.bg.g_2.Stopped || ClashRemote.Companion.getInstance().isRunning();
    }

    /**
     * Handles the local broadcasts registered in onCreate. Each block checks one action in its own
     * if, not an else-if chain.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Node-list update; needs dashboardFragment, whose config is copied first so that the
            // steps below use the newest FetchResult.
            if (StringDecoder.decode("").equals(intent.getAction()) && dashboardFragment != null) {
                config = dashboardFragment.getConfig();
                // A true extra means stop. pendingNodes is cleared first so that no later test
                // failure switches to an old candidate; then Core.x() is called and Clash is
                // stopped.
                if (intent.getBooleanExtra(StringDecoder.decode(""), false)) {
                    pendingNodes = null;
                    Core.INSTANCE.x();
                    ProfileUtils.stopClash(context);
                } else {
                    // Otherwise fresh speed-test results are loaded; in the paths shown in
                    // loadNodes the callback is posted to the UI handler.
                    loadNodes(new Function1<List<NetworkInfo>, Void>() {
                        @Override
                        public Void invoke(List<NetworkInfo> nodes) {
                            // Keeps the analysis overlay up while connectNode is still selecting a
                            // node.
                            if (!selectingNode)
                                setConnectingVisible(false);
                            // Merges the results into the stored custom servers without
                            // duplicates, with indexOf relying on NetworkInfo.equals. Example:
                            // stored [A, B] and new [B, C] give [A, B, C]. When nothing is stored
                            // yet, the new list is saved as is.
                            if (nodes != null && nodes.size() > 0) {
                                List<NetworkInfo> servers = Settings.getInstance().getCustomServers();
                                if (servers != null) {
                                    for (NetworkInfo item : nodes) {
                                        if (servers.indexOf(item) < 0)
                                            servers.add(item);
                                    }
                                    Settings.getInstance().setCustomServers(servers);
                                } else {
                                    Settings.getInstance().setCustomServers(nodes);
                                }
                            }
                            // Clearing loadingNodes here is what lets the next loadNodes call run,
                            // since loadNodes itself only ever sets it.
                            loadingNodes = false;
                            // Auto-connects unless paused. connectDefault calls
                            // toggleConnection(false), which disconnects instead when a service is
                            // running or autostart is set.
                            if (!paused)
                                connectDefault();
                            return null;
                        }
                    });
                }
            }
            // Restart action: reconnects only when the autostart flag is on. isReconnect true
            // skips the disconnect branches in toggleConnection.
            if (StringDecoder.decode("").equals(intent.getAction())
                    && Settings.getInstance().isAutoStartEnabled()) {
                toggleConnection(true);
            }
            // Node-selection action, matched ignoring case: takes the ServerEntry extra and shows
            // its profile name. A missing extra leaves the current selection as it was.
            if (StringDecoder.decode("").equalsIgnoreCase(intent.getAction())) {
                ServerEntry selected = intent.getParcelableExtra(StringDecoder.decode(""));
                if (selected != null) {
                    selectedNode = selected;
                    nodeNameText.setText(selected.getProfile().getName());
                }
            }
            // State action: stores whether either engine is active as the autostart flag.
            if (StringDecoder.decode("").equals(intent.getAction())) {
                Settings.getInstance().setAutoStartEnabled(isServiceActive());
            }
        }
    };

    /**
     * Original passwords keyed by profile id. rotatePassword saves them before overwriting the
     * password, and connectNode restores them on the next connect; insertion order is kept.
     */
    private Map<Long, String> savedPasswords = new LinkedHashMap<>();
    /**
     * Time of the last traffic UI refresh; the starting value of -1 lets the first poll or G call
     * pass the 1500 ms check at once.
     */
    private long lastStatsTime = -1L;
    /**
     * True between onPause and onResume. It suppresses auto-connect and connection tests, and it
     * drops the result of a node selection that finishes while paused.
     */
    private boolean paused = false;

    /**
     * Opens the payment web page once account status is known; the page returns to
     * onActivityResult with code 1103. Without cached status it fetches the status on a background
     * thread, stores it and calls itself again on the UI thread, where the cached branch runs. If
     * the fetch returns null, a RetryToastTask is posted and no page opens.
     */
    final void startPurchase(final FetchResult cfg, final Context ctx) {
        final UserStatus accountInfo = Settings.getInstance().getSelectedRules();
        if (accountInfo != null) {
            String referral = accountInfo.getDeviceId();
            String deviceColor;
            try {
                // A failure in the native call leaves the colour empty instead of aborting the
                // purchase.
                deviceColor = NtED.getNativeDeviceColor();
            } catch (Exception e) {
                e.printStackTrace();
                deviceColor = "";
            }
            // The URL is built from a decoded format with four arguments: the pay URL, a fresh
            // random UUID, the device id and the colour. The last three are URL-encoded.
            startActivityForResult(ActionBarFragmentActivity.createIntent(ctx
                            , WebViewFragment.class
                            , WebViewFragment.createArguments(String.format(StringDecoder.decode("")
                                    , cfg.getPayUrl()
                                    , Uri.encode(UUID.randomUUID().toString())
                                    , Uri.encode(referral)
                                    , Uri.encode(deviceColor)))
                            , ctx.getString(com.lanratix.ss.R.string.premium)
                            , SimpleActionBarFragmentActivity.class)
                    , 1103);
            return;
        }
        AppExecutors.getInstance().getExecutor().background().execute(() -> {
            UserStatus accountInfo1 = ApiClient.getInstance().fetchUserStatus(Settings.getInstance().getRoutes()
                    , Settings.getInstance().getSelectedProfileName()
                    , Settings.getInstance().getRemoteHost());
            if (accountInfo1 != null) {
                Settings.getInstance().setSelectedRules(accountInfo1);
                getUiHandler().post(() -> {
                    removeAdImage.setActivated(accountInfo1.isPremium());
                    // The recursion ends because setSelectedRules has just stored a status,
                    // provided getSelectedRules then returns it.
                    startPurchase(cfg, ctx);
                });
            } else {
                getUiHandler().post(new RetryToastTask(this, ctx));
            }
        });
    }

    /**
     * Time of the last accepted connectNode call, used for its 10-second throttle; the starting
     * value of 0 lets the first call through.
     */
    private long lastConnectTime = 0L;
    /**
     * True while connectNode is choosing a node, so statusReceiver keeps the overlay visible. It
     * is cleared once selectNode returns, or at once on the direct path.
     */
    private boolean selectingNode = false;

    /**
     * Decides whether a failed test should switch node. Returning true tells the failure runnables
     * in runConnectionTest to stop there without showing retry. testFailedRunnable passes code 2
     * and checkFailedTask passes code 1. Only code 2 with candidates left sets switchingNode and
     * stops both engines, so the following Stopped report runs tryNextNode. onTestResult calls it
     * with true and 0 on success.
     */
    private Function2<Boolean, Integer, Boolean> retryCallback = new Function2<Boolean, Integer, Boolean>() {
        @Override
        public Boolean invoke(Boolean passed, Integer code) {
            // While paused, no node is switched: a non-test runConnectionTest is posted, which
            // with needChange false just hides the overlay, and returning false lets the caller
            // continue.
            if (paused) {
                getUiHandler().post(() -> {
                    runConnectionTest(false, 0L, false, retryCallback, 5000L);
                });
                return false;
            }
            // Reads the volatile list once so that every check below sees the same list.
            List<NodeProfile> pending = pendingNodes;
            // Example: a timeout failure (code 2) with three candidates left starts a switch. A
            // code 1 failure never switches; it falls to the final return true, so checkFailedTask
            // stays quiet.
            if (!passed && code.intValue() == 2 && pending != null && pending.size() > 0) {
                switchingNode = true;
                Core.INSTANCE.x();
                ProfileUtils.stopClash(Core.INSTANCE.c());
                return true;
            }
            // No candidates left: the list is dropped so that later tests run with needChange
            // false, and false lets the failure UI show.
            if (!passed && pending != null && pending.size() == 0) {
                pendingNodes = null;
                return false;
            }
            // A passed test ends node switching for this connection.
            if (passed) {
                pendingNodes = null;
                return false;
            }
            // Remaining cases return true, so the caller shows nothing: a failure other than code
            // 2 while candidates remain, or a list that has already gone null.
            return true;
        }
    };

    /**
     * Set when traffic above the configured minimum is seen or a probe reports the success status;
     * reset by each toggleConnection. The testResult runnable and the 3-second follow-ups in
     * runConnectionTest act only while it is true.
     */
    private volatile boolean trafficExceeded = false;
    /**
     * Guards loadNodes against overlapping runs. loadNodes sets it and the callback from
     * statusReceiver clears it.
     */
    private volatile boolean loadingNodes = false;
    /**
     * Set true when billing setup finishes, whatever its response code, and false when the billing
     * service disconnects. showRemoveAdsDialog checks it before querying the product.
     */
    boolean billingAvailable = false;
    /**
     * Set by retryCallback before it stops the engines. The next stopped report runs tryNextNode
     * and clears it, and while it is set the disconnected UI and the stop-time test call are
     * skipped.
     */
    private volatile boolean switchingNode = false;

    /**
     * Starts a connection to profile. When the config says servers come from the server,
     * selectNode runs on a background thread, the resulting Profile is stored, and the VPN
     * permission step follows. Otherwise the permission step runs straight away with the given
     * profile. With an activity, that step depends on tryShowInterstitial. When the system needs
     * no permission prompt, onActivityResult(110, RESULT_OK) is called directly.
     */
    private void connectNode(final Profile profile, final ServerEntry entry) {
        // at most one attempt every 10 seconds
        if (System.currentTimeMillis() - lastConnectTime < 10000L) {
            return;
        }
        // Example: a call at t=0 is accepted, another at t=4000 ms returns at once, and one at
        // t=10000 ms passes. The time is recorded before any work, so an attempt that later fails
        // still blocks new ones for 10 s.
        lastConnectTime = System.currentTimeMillis();
        selectingNode = true;
        // The plugin preference is made to match this profile before connecting; an empty plugin
        // clears it.
        if (!TextUtils.isEmpty(profile.getPlugin())) {
            com.github.shadowsocks.preference.DataStore.INSTANCE.C(profile.getPlugin());
        } else {
            com.github.shadowsocks.preference.DataStore.INSTANCE.C("");
        }
        com.github.shadowsocks.preference.DataStore.INSTANCE.z(true);
        // remove() both fetches and forgets the original password saved by rotatePassword, so it
        // is restored only once. A missing or empty entry leaves the profile unchanged.
        String password = savedPasswords.remove(profile.getId());
        if (!TextUtils.isEmpty(password)) {
            profile.setPassword(password);
            try {
                ProfileManager.INSTANCE.p(profile);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Reads the field once, so the background task uses the config current at tap time even if
        // a broadcast replaces it meanwhile.
        final FetchResult cfg = config;
        if (cfg != null && cfg.isVpsFromServer()) {
            // An empty URL list falls back to the single URL, because every API call in selectNode
            // and the captcha helpers uses getUrls().
            if (cfg.getUrls() == null || cfg.getUrls().length <= 0) {
                cfg.setUrls(new String[]{cfg.getUrl()});
            }
            if (dashboardFragment != null) {
                dashboardFragment.setConnecting(true);
            }
            // Server round-trips and database writes happen on the executor; every UI change
            // inside goes back through getUiHandler.
            AppExecutors.getInstance().getExecutor().background().execute(() -> {
                // Stops here when the fragment is no longer attached to a context.
                Context ctx = getContext();
                if (ctx == null)
                    return;
                StringBuilder errorBuilder = new StringBuilder();
                // The profile id is passed as text and parsed back with Long.parseLong when a
                // Clash profile is built.
                Profile profile1 = selectNode(cfg, ctx, String.valueOf(profile.getId()), errorBuilder);
                selectingNode = false;
                // A pause during selection abandons this connect; only the connecting indicator is
                // reset.
                if (paused) {
                    getUiHandler().post(() -> {
                        if (dashboardFragment != null) {
                            dashboardFragment.setConnecting(false);
                        }
                    });
                    return;
                }
                if (profile1 != null) {
                    String errorMessage = errorBuilder.toString();

                    // Error text left by the last source tried means the server asked for a
                    // captcha. One decoded value is excluded and treated as no error.
                    if (!TextUtils.isEmpty(errorMessage) && !StringDecoder.decode("").equals(errorMessage)) {
                        getUiHandler().post(() -> {
                            Dialog dlg;
                            // A decoded prefix picks the createRecaptchaDialog flow, and any other
                            // text shows a typed-captcha dialog. In both cases this connect stops
                            // and the UI shows disconnected.
                            if (errorMessage.startsWith(StringDecoder.decode(""))) {
                                dlg = DialogHelper.createRecaptchaDialog(getActivity(), (di, which) -> {
                                    // Only the positive button continues. The captcha info is
                                    // fetched first, and the flow goes on only when both it and
                                    // the activity exist.
                                    if (which == Dialog.BUTTON_POSITIVE) {
                                        AppExecutors.getInstance().getExecutor().background().execute(() -> {
                                            ImageInfo captchaInfo
                                                    = ApiClient.getInstance().getCaptcha(cfg.getUrls(), errorMessage);
                                            FragmentActivity activity = getActivity();
                                            if (captchaInfo != null && activity != null) {
                                                // On success, a non-empty token is checked with
                                                // verifyRecaptcha together with the error text; the
                                                // outcome is shown as a toast on the UI thread.
                                                d.g.a.c.h.c_2.a(activity).u(NtED.getReCaptchaKey(activity)).addOnSuccessListener(AppExecutors.getInstance().getExecutor().background(), response -> {
                                                    String token = response.c();
                                                    // An empty token ends the flow with no toast.
                                                    if (!token.isEmpty()) {
                                                        if (ApiClient.getInstance().verifyRecaptcha(cfg.getUrls(), errorMessage, token)) {
                                                            getUiHandler().post(() -> {
                                                                Toast.makeText(ctx, com.lanratix.ss.R.string.verify_success, Toast.LENGTH_LONG).show();
                                                            });
                                                        } else {
                                                            getUiHandler().post(() -> {
                                                                Toast.makeText(ctx, com.lanratix.ss.R.string.verify_fail, Toast.LENGTH_LONG).show();
                                                            });
                                                        }
                                                    }
                                                }).addOnFailureListener(AppExecutors.getInstance().getExecutor().background(), e -> {
                                                    if (e instanceof ApiException) {
                                                        ((ApiException) e).getStatusCode();
                                                    }
                                                    getUiHandler().post(() -> {
                                                        Toast.makeText(ctx, com.lanratix.ss.R.string.verify_fail_with_google, Toast.LENGTH_LONG).show();
                                                    });
                                                });
                                            }
                                        });
                                    }
                                });
                            } else {
                                // No dialog is built for a missing or finishing activity; the
                                // lambda returns before dlg.show().
                                Activity activity = getActivity();
                                if (activity == null || activity.isFinishing())
                                    return;
                                dlg = DialogHelper.createCaptchaDialog(activity, errorMessage, cfg.getUrls(), (di, which) -> {
                                    // Reads the typed code from the dialog's et_captcha field and
                                    // sends it with the error text to verifyCaptcha off the UI
                                    // thread.
                                    if (which == Dialog.BUTTON_POSITIVE && di instanceof AlertDialog) {
                                        EditText et = ((AlertDialog) di).findViewById(com.lanratix.ss.R.id.et_captcha);
                                        if (et != null) {
                                            String code = et.getText().toString();
                                            AppExecutors.getInstance().getExecutor().background().execute(() -> {
                                                if (ApiClient.getInstance().verifyCaptcha(cfg.getUrls(), errorMessage, code)) {
                                                    getUiHandler().post(() -> {
                                                        Toast.makeText(ctx, com.lanratix.ss.R.string.verify_success, Toast.LENGTH_LONG).show();
                                                    });
                                                } else {
                                                    getUiHandler().post(() -> {
                                                        Toast.makeText(ctx, com.lanratix.ss.R.string.verify_fail, Toast.LENGTH_LONG).show();
                                                    });
                                                }
                                            });
                                        }
                                    }
                                }, null);
                            }
                            dlg.show();
                            // Posted after show(), so the disconnected state is set once the
                            // dialog is up; the connect itself is not retried here.
                            getUiHandler().post(() -> {
                                setConnectedUi(false);
                            });
                        });
                        return;
                    }
                    // No captcha: the dashboard is told the node is ready before the profile is
                    // stored.
                    getUiHandler().post(() -> {
                        if (dashboardFragment != null) {
                            dashboardFragment.onNodeReady();
                        }
                    });
                    try {
                        // Keeps the traffic totals of a stored profile with the same id.
                        // findProfileById reads the nodes snapshot taken in toggleConnection.
                        Profile existingProfile = findProfileById(nodes, profile1);
                        if (existingProfile != null) {
                            long rx = existingProfile.getRx();
                            long tx = existingProfile.getTx();
                            profile1.setRx(rx);
                            profile1.setTx(tx);
                            ProfileManager.INSTANCE.p(profile1);
                        } else {
                            // New profile: inserted through the private database; if that throws,
                            // ProfileManager.p is tried as a second route.
                            try {
                                PrivateDatabase.Companion.c().b(profile1);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                try {
                                    ProfileManager.INSTANCE.p(profile1);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                        // The plugin preference is set again from the selected profile, which can
                        // differ from the tapped one.
                        if (!TextUtils.isEmpty(profile1.getPlugin())) {
                            com.github.shadowsocks.preference.DataStore.INSTANCE.C(profile1.getPlugin());
                        } else {
                            com.github.shadowsocks.preference.DataStore.INSTANCE.C("");
                        }
                        final Context ctx2 = getContext();
                        if (ctx2 != null) {
                            getUiHandler().post(() -> {
                                MainActivityV3 mainActivity = (MainActivityV3) getActivity();
                                // With an activity, the permission step runs here only when
                                // tryShowInterstitial returns false; when it returns true,
                                // VpnToggleListenerB receives the context and the profile instead.
                                // Without an activity the step runs directly.
                                if (mainActivity != null
                                        ? !mainActivity.tryShowInterstitial(getString(com.lanratix.ss.R.string.watch_reward_video), new VpnToggleListenerB(this, ctx2, profile1))
                                        : true) {
                                    // VpnService.prepare returns an Intent when the user must
                                    // still grant VPN access and null when access is already
                                    // granted.
                                    Intent intent = VpnService.prepare(ctx2);
                                    Core.INSTANCE.y(profile1.getId());
                                    if (intent != null) {
                                        startActivityForResult(intent, 110);
                                    } else {
                                        // Null intent: calls onActivityResult with RESULT_OK so
                                        // that both paths share the start logic there.
                                        onActivityResult(110, Activity.RESULT_OK, null);
                                    }
                                }
                            });
                            return;
                        }
                        // No context left: clears the connecting flag so the dashboard does not
                        // stay busy.
                        getUiHandler().post(() -> {
                            if (dashboardFragment != null) {
                                dashboardFragment.setConnecting(false);
                            }
                        });
                    } catch (Exception e) {
                        // A failed database step ends the attempt with a toast and clears
                        // connecting.
                        e.printStackTrace();
                        getUiHandler().post(() -> {
                            Toast.makeText(ctx, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                            if (dashboardFragment != null) {
                                dashboardFragment.setConnecting(false);
                            }
                        });
                    }
                } else {
                    // selectNode found nothing: the flow still goes on to the permission step.
                    final Context ctx2 = getContext();
                    if (ctx2 != null) {
                        getUiHandler().post(() -> {
                            MainActivityV3 mainActivity = (MainActivityV3) getActivity();
                            if (mainActivity != null
                                    ? !mainActivity.tryShowInterstitial(getString(com.lanratix.ss.R.string.watch_reward_video), new VpnToggleListenerC(this, ctx2, profile1))
                                    : true) {
                                Intent intent = VpnService.prepare(ctx2);
                                // Uses the tapped profile's id, since profile1 is null in this
                                // branch.
                                Core.INSTANCE.y(profile.getId());
                                if (intent != null) {
                                    startActivityForResult(intent, 110);
                                } else {
                                    onActivityResult(110, Activity.RESULT_OK, null);
                                }
                            }
                        });
                        return;
                    }
                    getUiHandler().post(() -> {
                        if (dashboardFragment != null) {
                            dashboardFragment.setConnecting(false);
                        }
                    });
                }
            });
        } else {
            // Direct path: there is no server selection, so the flag clears at once and the given
            // profile is used as it is.
            selectingNode = false;
            final Context context2 = getContext();
            if (context2 != null) {
                getUiHandler().post(() -> {
                    MainActivityV3 mainActivity = (MainActivityV3) getActivity();
                    // Same interstitial gate as above, with VpnToggleListenerD receiving the
                    // tapped profile.
                    if (mainActivity != null
                            ? !mainActivity.tryShowInterstitial(getString(com.lanratix.ss.R.string.watch_reward_video), new VpnToggleListenerD(this, context2, profile))
                            : true) {
                        Intent intent = VpnService.prepare(context2);
                        Core.INSTANCE.y(profile.getId());
                        if (intent != null) {
                            startActivityForResult(intent, 110);
                        } else {
                            onActivityResult(110, Activity.RESULT_OK, null);
                        }
                    }
                });
            } else
                getUiHandler().post(() -> {
                    if (dashboardFragment != null) {
                        dashboardFragment.setConnecting(false);
                    }
                });

        }
    }

    /**
     * Returns the first Profile an enabled source yields, trying in order: the node list
     * (isUseConnectInfoNG), a Clash YAML config (isUseApiClash), the v1 profile API, then the v2,
     * v3 and v4 backups. First it trims and region-filters the stored speed results that are sent
     * along. Each source clears errorBuilder first, so it holds the error of the last source
     * tried. It runs on a background thread and can block while a Clash import finishes.
     */
    private Profile selectNode(FetchResult cfg, Context ctx, String activeProfileId, StringBuilder errorBuilder) {
        // Cleared first, so a failed fetch leaves no candidates from an earlier run.
        pendingNodes = null;
        List<NetworkInfo> defaultNodeList = null;
        List<NetworkInfo> customNodeList = null;
        try {
            // Errors while trimming are caught further down; any list assigned before the error is
            // still sent.
            defaultNodeList = Settings.getInstance().getServers();
            String region = AdUtils.getRegion(ctx);
            if (TextUtils.isEmpty(region)) {
                region = StringDecoder.decode("");
            }
            // After sorting, at most getMaxStoreNetworkAnalytics entries stay in storage.
            int maxSrvCount = cfg.getMaxStoreNetworkAnalytics();
            if (defaultNodeList != null) {
                // Descending score order. Example: scores 3, 7, 5 become 7, 5, 3, and with a limit
                // of 2 the stored list is 7, 5.
                Collections.sort(defaultNodeList, new Comparator<NetworkInfo>() {
                    @Override
                    public int compare(NetworkInfo o1, NetworkInfo o2) {
                        if (o1.getScore() < o2.getScore()) {
                            return 1;
                        } else if (o1.getScore() > o2.getScore()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                if (defaultNodeList.size() > maxSrvCount) {
                    defaultNodeList = defaultNodeList.subList(0, maxSrvCount);
                }
                // The trimmed list is saved before region filtering, so storage keeps every
                // region.
                Settings.getInstance().setServers(defaultNodeList);
                // Only entries whose region equals the device region, or a decoded fallback, are
                // sent, and at most getMaxUploadNetworkAnalytics of them.
                List<NetworkInfo> defaultSubList = new ArrayList<>();
                for (NetworkInfo item : defaultNodeList) {
                    if (item.getRegion().equals(region)) {
                        defaultSubList.add(item);
                    }
                }
                // The region of each entry to be sent is overwritten with a decoded value after
                // the list was saved.
                for (NetworkInfo ni : defaultSubList) {
                    ni.setRegion(StringDecoder.decode(""));
                }
                // Example: 5 matching entries and a cap of 3 send the first 3; a cap of 8 sends
                // all 5.
                int maxGroupSrvCount = cfg.getMaxUploadNetworkAnalytics();
                if (maxGroupSrvCount < defaultSubList.size()) {
                    defaultNodeList = defaultSubList.subList(0, maxGroupSrvCount);
                } else {
                    defaultNodeList = defaultSubList;
                }
            }
            // Custom servers get the same sort, store and filter steps, with the speed-test
            // limits.
            customNodeList = Settings.getInstance().getCustomServers();
            int maxCustomsrvCount = cfg.getMaxStoreSpeedTest();
            if (customNodeList != null) {
                Collections.sort(customNodeList, new Comparator<NetworkInfo>() {
                    @Override
                    public int compare(NetworkInfo o1, NetworkInfo o2) {
                        if (o1.getScore() < o2.getScore()) {
                            return 1;
                        } else if (o1.getScore() > o2.getScore()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                if (customNodeList.size() > maxCustomsrvCount) {
                    customNodeList = customNodeList.subList(0, maxCustomsrvCount);
                }
                Settings.getInstance().setCustomServers(customNodeList);
                List<NetworkInfo> customSubList = new ArrayList<>();
                for (NetworkInfo item : customNodeList) {
                    if (item.getRegion().equals(region)) {
                        customSubList.add(item);
                    }
                }
                for (NetworkInfo ni : customSubList) {
                    ni.setRegion(StringDecoder.decode(""));
                }
                int maxGroupSrvCount2 = cfg.getMaxUploadSpeedTest();
                if (maxGroupSrvCount2 < customSubList.size()) {
                    customNodeList = customSubList.subList(0, maxGroupSrvCount2);
                } else {
                    customNodeList = customSubList;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // When the config asks for it, one boolean preference is reset to false before any fetch.
        if (cfg.isResetCer()) {
            com.github.shadowsocks.preference.DataStore.INSTANCE.s().putBoolean(StringDecoder.decode(""), false);
        }
        // Out-parameters that the API calls fill in: an app list, a VIP flag, a route and a key.
        StringBuilder appsBuilder = new StringBuilder();
        StringBuilder vipBuilder = new StringBuilder();
        StringBuilder routeBuilder = new StringBuilder();
        StringBuilder keyBuilder = new StringBuilder();
        // Node-list source. The first candidate that buildNode turns into a Profile is returned at
        // once, so the route and app rules at the end of this method are left to buildNode.
        if (cfg.isUseConnectInfoNG()) {
            errorBuilder.delete(0, errorBuilder.length());
            StringBuilder nodeDataBuilder = new StringBuilder();
            // Besides the list, the call fills errorBuilder, nodeDataBuilder and the app, route
            // and key builders.
            List<NodeProfile> srv = ApiClient.getInstance().fetchNodes(ctx
                    , Settings.getInstance().getRoutes()
                    , activeProfileId, errorBuilder
                    , defaultNodeList, nodeDataBuilder
                    , customNodeList, appsBuilder, routeBuilder, keyBuilder);
            // The returned key is stored as the user agent; when no key comes back, the user agent
            // is cleared.
            if (!TextUtils.isEmpty(keyBuilder.toString())) {
                Settings.getInstance().setUserAgent(keyBuilder.toString());
            } else {
                Settings.getInstance().setUserAgent("");
            }
            if (srv != null && srv.size() > 0) {
                // The full list becomes pendingNodes before ranking, so candidates exist even when
                // no ping succeeds.
                this.pendingNodes = srv;
                Map<String, Long> pongMap = new HashMap<>();
                List<NodeProfile> outNodeList;
                // Optional local ping ranking: nodes without host or port are skipped, and each
                // remaining one is pinged 5 times with a 500 ms timeout.
                if (cfg.isConnectByLocalPingTest()) {
                    for (NodeProfile srvItem : srv) {
                        if (TextUtils.isEmpty(srvItem.getHost())
                                || srvItem.getPort() == 0)
                            continue;
                        List<String> values = PingUtils.ping(srvItem.getHost(),
                                String.valueOf(srvItem.getPort()),
                                5,
                                500L);
                        long costTime = 0;
                        // A node with no replies gets no entry and is left out of the ranked list.
                        if (values != null && values.size() > 0) {
                            for (String pong : values) {
                                // Each reply is parsed as a time, and an unparsable reply counts
                                // as 10000. Example: replies 120, x and 80 sum to 10200, so one
                                // bad reply pushes a node far back.
                                long time = 10 * 1000;
                                try {
                                    time = Long.parseLong(pong);
                                } catch (Exception e) {

                                }
                                costTime = costTime + time;
                            }
                            // Keyed by host, a decoded separator and port, so two nodes with the
                            // same host and port share one entry.
                            pongMap.put(srvItem.getHost() + StringDecoder.decode("") + String.valueOf(srvItem.getPort()), costTime);
                        }
                    }
                    if (!pongMap.isEmpty()) {
                        List<Map.Entry<String, Long>> pings = new ArrayList<>(pongMap.entrySet());
                        // Ascending total, lowest first.
                        Collections.sort(pings, new Comparator<Map.Entry<String, Long>>() {
                            @Override
                            public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                                if (o1.getValue() > o2.getValue()) {
                                    return 1;
                                } else if (o1.getValue() < o2.getValue()) {
                                    return -1;
                                }
                                return 0;
                            }
                        });

                        // Maps each ranked key back to the first node with that host and port,
                        // ignoring case.
                        outNodeList = new ArrayList<>();
                        for (Map.Entry<String, Long> spong : pings) {
                            for (NodeProfile srvItem : srv) {
                                if ((srvItem.getHost() + StringDecoder.decode("") + String.valueOf(srvItem.getPort())).equalsIgnoreCase(spong.getKey())) {
                                    outNodeList.add(srvItem);
                                    break;
                                }
                            }
                        }
                        // The ranked list replaces pendingNodes; it leaves out nodes that could
                        // not be pinged.
                        if (outNodeList.size() != 0) {
                            this.pendingNodes = outNodeList;
                        } else {
                            outNodeList = srv;
                        }
                    } else {
                        outNodeList = srv;
                    }
                } else {
                    outNodeList = srv;
                }
                // outNodeList is the same list object as pendingNodes in every branch above, so
                // each node removed here is also gone from the fallback list.
                while (outNodeList.size() > 0) {
                    NodeProfile target = outNodeList.remove(0);
                    // Builds with this.config, not with the cfg argument.
                    Profile profile = buildNode(ctx, this.config, appsBuilder.toString(), target, activeProfileId, routeBuilder.toString());
                    if (profile != null) {
                        return profile;
                    }
                }
            }

        }

        // Reached when the node-list source is off, returns nothing, or none of its nodes builds.
        Profile profile = null;
        // Clash source; its YAML is used only when the VIP flag text is empty or true.
        if (cfg.isUseApiClash()) {
            errorBuilder.delete(0, errorBuilder.length());
            StringBuilder nodeDataBuilder = new StringBuilder();
            String yamlText = ApiClient.getInstance().fetchClashConfig(ctx
                    , cfg.getUrls()
                    , activeProfileId
                    , errorBuilder
                    , defaultNodeList
                    , nodeDataBuilder
                    , customNodeList
                    , appsBuilder, vipBuilder, routeBuilder);

            // Example: a VIP flag of false skips Clash, and parseBoolean then gives false, so the
            // v1 check below depends only on isUseApiV1.
            if ((TextUtils.isEmpty(vipBuilder.toString())
                    || Boolean.parseBoolean(vipBuilder.toString()))
                    && !TextUtils.isEmpty(yamlText)) {
                try {
                    Settings.getInstance().setRemoteHostName(nodeDataBuilder.toString());
                    // The server YAML must parse to a map. Its proxies and two other keys are
                    // merged into the bundled base config read through AssetExtractor.
                    Map<String, Object> bean = new org.yaml.snakeyaml.Yaml().load(yamlText);
                    if (bean != null) {
                        // The target file is deleted first, so an import never reads an older
                        // config.
                        File file = new File(ctx.getFilesDir().getAbsoluteFile(), StringDecoder.decode(""));
                        file.delete();
                        List<Map<String, String>> proxies = (List<Map<String, String>>) bean.get(StringDecoder.decode(""));
                        if (proxies != null && proxies.size() > 0) {
                            org.yaml.snakeyaml.Yaml parser = new org.yaml.snakeyaml.Yaml();
                            if (AssetExtractor.extractAsset(ctx) != null) {
                                Map<String, Object> cModel = parser.load(FilesKt.readText(AssetExtractor.extractAsset(ctx), Charsets.UTF_8));
                                // The base config gets the server's proxies and one copied key,
                                // and one list key is replaced by the server's entries followed by
                                // the base entries.
                                cModel.put(StringDecoder.decode(""), proxies);
                                cModel.put(StringDecoder.decode(""), bean.get(StringDecoder.decode("")));
                                List<String> cList = (List<String>) cModel.get(StringDecoder.decode(""));
                                List<String> outItems = (List<String>) bean.get(StringDecoder.decode(""));
                                List<String> allDomains = new ArrayList<>();
                                if (outItems != null) {
                                    allDomains.addAll(outItems);
                                }
                                if (cList != null) {
                                    allDomains.addAll(cList);
                                }
                                cModel.put(StringDecoder.decode(""), allDomains);
                                // One boolean key is set from whether a preference equals a
                                // decoded value.
                                String pref = com.github.shadowsocks.preference.DataStore.INSTANCE.g();
                                if (StringDecoder.decode("").equals(pref)) {
                                    cModel.put(StringDecoder.decode(""), true);
                                } else {
                                    cModel.put(StringDecoder.decode(""), false);
                                }
                                // The merged config is written as YAML to the file that the import
                                // task reads.
                                FilesKt.writeText(file, parser.dump(cModel), Charsets.UTF_8);
                                // The profile name comes from a decoded field of the first proxy;
                                // an empty name leaves profile null and skips the import.
                                String name = proxies.get(0).get(StringDecoder.decode(""));
                                if (!TextUtils.isEmpty(name)) {
                                    profile = new Profile();
                                    // The id text must be a number; a bad value throws and is
                                    // caught below, which shows an error toast.
                                    profile.setId(Long.parseLong(activeProfileId));
                                    profile.setName(name);
                                    profile.setRoute(Settings.getInstance().getRoute());
                                    // With updates enabled, the import name becomes the update URL
                                    // or a decoded default.
                                    if (Settings.getInstance().isUpdateEnabled()) {
                                        name = Settings.getInstance().getUpdateUrl();
                                        if (TextUtils.isEmpty(name)) {
                                            name = StringDecoder.decode("");
                                        }
                                    }
                                    profile.setPlugin(StringDecoder.decode(""));
                                    String importName = TextUtils.isEmpty(name)
                                            ? StringDecoder.decode("") : name;
                                    // Taking the lock before the task starts means the task can
                                    // signal only after await has released the lock, so the signal
                                    // cannot be missed. This thread then waits with no timeout.
                                    ReentrantLock lock = new ReentrantLock();
                                    lock.lock();
                                    Condition condition = lock.newCondition();
                                    // the import task signals the condition once it is done
                                    AsyncUtils.runIoTask(Dispatchers.getIO(), new ImportProfileAction(this, ctx, file, importName, lock, condition), new Continuation<Object>() {
                                        @NonNull
                                        @Override
                                        public CoroutineContext getContext() {
                                            return Dispatchers.getIO();
                                        }

                                        @Override
                                        public void resumeWith(@NonNull Object o) {
                                        }
                                    });
                                    try {
                                        condition.await();
                                    } catch (InterruptedException interruptedException) {
                                        interruptedException.printStackTrace();
                                    } finally {
                                        // An interrupt ends the wait early, and the profile is
                                        // still returned as built.
                                        lock.unlock();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getUiHandler().post(() -> {
                        Toast.makeText(ctx, com.lanratix.ss.R.string.request_data_error_try_later, Toast.LENGTH_LONG).show();
                    });
                }
            }
        }

        // v1 source: runs when nothing is built yet and either isUseApiV1 is on or the Clash
        // source reported VIP true.
        if (profile == null
                && (cfg.isUseApiV1()
                || Boolean.parseBoolean(vipBuilder.toString()))
        ) {
            errorBuilder.delete(0, errorBuilder.length());
            StringBuilder nodeDataBuilder = new StringBuilder();
            profile = ApiClient.getInstance().fetchProfile(ctx
                    , cfg.getUrls()
                    , activeProfileId
                    , errorBuilder
                    , defaultNodeList
                    , nodeDataBuilder
                    , customNodeList
                    , appsBuilder, routeBuilder);
            if (profile != null) {
                Settings.getInstance().setRemoteHostName(nodeDataBuilder.toString());
                // A non-empty key must decrypt to JSON whose a() and b() are non-empty and which
                // setSelectedProfile accepts. Any failure discards the profile, so the backups get
                // their turn.
                String key = profile.getKey();
                if (!TextUtils.isEmpty(key)) {
                    try {
                        byte[] data = CryptoHelper.getInstance().decrypt(key);
                        String jsonString = new String(data);
                        com.github.shadowsocks.database.c_2 details = new Gson().fromJson(jsonString, com.github.shadowsocks.database.c_2.class);
                        if (details == null || TextUtils.isEmpty(details.a()) || TextUtils.isEmpty(details.b())
                                || !Settings.getInstance().setSelectedProfile(details)) {
                            profile = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        profile = null;
                    }
                } else {
                    // A profile without a key clears the selected profile.
                    Settings.getInstance().setSelectedProfile(null);
                }
            }
        }

        // Backups v2 to v4 each run only when everything before them produced nothing, and each
        // clears errorBuilder first.
        if (profile == null && cfg.isUseApiV2()) {
            errorBuilder.delete(0, errorBuilder.length());
            profile = ApiClient.getInstance().fetchBackupProfile(ctx
                    , cfg.getUrls()
                    , activeProfileId
                    , errorBuilder);
        }
        if (profile == null && cfg.isUseApiV3()) {
            errorBuilder.delete(0, errorBuilder.length());
            profile = ApiClient.getInstance().fetchSecondBackupProfile(ctx
                    , cfg.getUrls()
                    , activeProfileId
                    , errorBuilder);
        }
        if (profile == null && cfg.isUseApiV4()) {
            errorBuilder.delete(0, errorBuilder.length());
            profile = ApiClient.getInstance().fetchThirdBackupProfile(ctx
                    , cfg.getUrls()
                    , activeProfileId
                    , errorBuilder);
        }
        // Route precedence: a route from the server response beats the stored route, which beats
        // the profile's own route.
        if (profile != null) {
            String route = Settings.getInstance().getRoute();
            if (!TextUtils.isEmpty(route)) {
                profile.setRoute(route);
            }
            if (!TextUtils.isEmpty(routeBuilder.toString())) {
                profile.setRoute(routeBuilder.toString());
            }
            // Per-app settings start from Settings and are then adjusted by the config's app list.
            profile.setProxyApps(Settings.getInstance().isProxyAppsEnabled());
            profile.setBypass(Settings.getInstance().isBypassMode());
            profile.setIndividual(Settings.getInstance().getIndividualApps());
            String appListJson = cfg.getBypassApps();
            if (Settings.getInstance().isUpdateEnabled()) {
                String appFlavor = Settings.getInstance().getUpdateUrl();
                profile.setName(TextUtils.isEmpty(appFlavor) ? StringDecoder.decode("") : appFlavor);
            }
            if (!TextUtils.isEmpty(appListJson)) {
                try {
                    // The config's app list is JSON. An empty list leaves the Settings values as
                    // they are, and parse errors are caught at the end.
                    List<String> includeList = new Gson().fromJson(appListJson, new com.google.gson.reflect.TypeToken<List<String>>() {
                    }.getType());
                    if (includeList != null && includeList.size() > 0) {
                        boolean proxyApps = profile.getProxyApps();
                        boolean bypass = profile.getBypass();
                        String individual = profile.getIndividual();
                        Set<String> packages = new HashSet<>();
                        // The existing per-app list holds package names separated by newlines.
                        if (!TextUtils.isEmpty(individual)) {
                            String[] pkgArr = individual.split("\n");
                            if (pkgArr.length > 0) {
                                packages.addAll(Arrays.asList(pkgArr));
                            }
                        }
                        List<String> excludeList;
                        // The server's exclusion list arrives encrypted in appsBuilder; a decrypt
                        // or parse error just means there are no exclusions.
                        String encryptedApps = appsBuilder.toString();
                        if (!TextUtils.isEmpty(encryptedApps)) {
                            try {
                                byte[] data = CryptoHelper.getInstance().decrypt(encryptedApps);
                                String jsonString = new String(data);
                                excludeList = new Gson().fromJson(jsonString, new com.google.gson.reflect.TypeToken<List<String>>() {
                                }.getType());
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                                excludeList = null;
                            }
                        } else {
                            excludeList = null;
                        }
                        boolean changed = false;
                        // Example with existing a, b, include [b, c] and exclude [d]: proxyApps
                        // alone gives {a, d}; bypass alone gives {a, b, c}; both together run in
                        // this order and also end at {a, b, c}.
                        if (proxyApps) {
                            packages.removeAll(includeList);
                            if (excludeList != null) {
                                packages.addAll(excludeList);
                            }
                            changed = true;
                        }
                        if (bypass) {
                            packages.addAll(includeList);
                            if (excludeList != null) {
                                packages.removeAll(excludeList);
                            }
                            changed = true;
                        }
                        // With neither flag set, both are turned on and the bypass rule applies,
                        // so the Clash mode below becomes DenySelected.
                        if (!changed) {
                            profile.setProxyApps(true);
                            profile.setBypass(true);
                            packages.addAll(includeList);
                            if (excludeList != null) {
                                packages.removeAll(excludeList);
                            }
                        }

                        // The set is joined back with newlines; because it is a HashSet, package
                        // order can differ between runs.
                        StringBuilder sb = new StringBuilder();
                        Iterator<String> pkgIt = packages.iterator();
                        String pkg;
                        while (pkgIt.hasNext()) {
                            pkg = pkgIt.next();
                            sb.append(pkg);
                            sb.append("\n");
                        }
                        individual = sb.toString();
                        // Drops the trailing newline; an empty set gives an empty string.
                        if (individual.endsWith("\n")) {
                            individual = individual.substring(0, individual.length() - 1);
                        }
                        profile.setIndividual(individual);
                        // Clash's per-app mode follows the flags: both on gives DenySelected,
                        // proxyApps alone gives AcceptSelected, and proxyApps off gives AcceptAll
                        // with an empty package set.
                        com.github.kr328.clash.service.o.a clash = new com.github.kr328.clash.service.o.a(ctx);
                        if (profile.getProxyApps()) {
                            if (profile.getBypass()) {
                                clash.j(com.github.kr328.clash.service.l.a.DenySelected);
                            } else {
                                clash.j(com.github.kr328.clash.service.l.a.AcceptSelected);
                            }
                        } else {
                            clash.j(com.github.kr328.clash.service.l.a.AcceptAll);
                            clash.k(new HashSet<>());
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return profile;
    }

    /**
     * Shows or hides the network-analysis overlay. Hiding also drops every pending mainHandler
     * callback, which cancels any test timers left by runConnectionTest.
     */
    private void setConnectingVisible(boolean visible) {
        if (visible) {
            connectingLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            testingMsgText.setText(com.lanratix.ss.R.string.network_analytics);
            if (dashboardFragment != null)
                dashboardFragment.setConnecting(true);
        } else {
            mainHandler.removeCallbacksAndMessages(null);
            testingMsgText.setText(com.lanratix.ss.R.string.network_analytics);
            connectingLayout.setVisibility(View.INVISIBLE);
            if (dashboardFragment != null)
                dashboardFragment.setConnecting(false);
        }
    }

    /**
     * Produces speed-test results for the current region and hands them to func on the UI thread.
     * Cached custom servers are reused unless any of them is older than the config's invalid time;
     * otherwise the server list is fetched and pinged or download-tested. A call while
     * loadingNodes is true returns at once and never calls func.
     */
    private void loadNodes(Function1<List<NetworkInfo>, Void> func) {
        if (loadingNodes) {
            return;
        }
        String region = StringDecoder.decode("");
        Context ctx = getContext();
        if (ctx != null) {
            region = AdUtils.getRegion(ctx);
        }
        // An empty region falls back to a decoded default.
        String finalRegion = TextUtils.isEmpty(region) ? StringDecoder.decode("") : region;
        AppExecutors.getInstance().getExecutor().background().execute(() -> {
            List<NetworkInfo> nodes = Settings.getInstance().getCustomServers();
            final FetchResult cfg = Settings.getInstance().getCurrentProfile();
            // Only entries for the current region count as cached results.
            if (nodes != null) {
                List<NetworkInfo> subList = new ArrayList<>();
                for (NetworkInfo item : nodes) {
                    if (item.getRegion().equals(finalRegion)) {
                        subList.add(item);
                    }
                }
                nodes = subList;
            }
            if (nodes != null && nodes.size() > 0) {
                List<NetworkInfo> deprecated = new ArrayList<>();
                int index = 0;
                while (index < nodes.size()) {
                    NetworkInfo ni = nodes.get(index);
                    // Example: an invalid time of 3600000 ms and an entry created two hours ago
                    // make that entry stale. Without a config, nothing is stale.
                    if (cfg != null && System.currentTimeMillis() - ni.getCreatedTime() >= cfg.getSpeedTestInvalidTime()) {
                        deprecated.add(ni);
                    }
                    ++index;
                }
                // Stale entries are removed from storage and the whole cached set is dropped,
                // which forces a fresh test even when other entries are fresh.
                if (deprecated.size() > 0) {
                    List<NetworkInfo> customNodes = Settings.getInstance().getCustomServers();
                    if (customNodes != null && customNodes.removeAll(deprecated)) {
                        Settings.getInstance().setCustomServers(customNodes);
                    }
                    nodes = null;
                }
            }
            final List<NetworkInfo> currentNodes = nodes;
            // No usable cache: the overlay is shown while the test runs.
            if (currentNodes == null || currentNodes.size() == 0) {
                getUiHandler().post(() -> {
                    setConnectingVisible(true);
                });
                // Server list for the speed test; its test URLs key every result.
                List<SpeedTestConfig> serverInfos = ApiClient.getInstance().getServerInfos(Settings.getInstance().getRoutes());
                List<String> srvNames = new ArrayList<>();
                if (serverInfos != null) {
                    for (SpeedTestConfig srvInfo : serverInfos) {
                        srvNames.add(srvInfo.getTestUrl());
                    }
                }
                // No servers to test: func receives the empty or null cached list.
                if (srvNames.size() == 0) {
                    getUiHandler().post(() -> {
                        func.invoke(currentNodes);
                    });
                } else {
                    // These defaults are replaced by the first server info's values, which then
                    // apply to the test of every server.
                    long pingCount = 5;
                    boolean downloadTest = false;
                    boolean pingTest = true;
                    long pingTimeout = 1000;
                    long maxDownloadTime = 5000;
                    long maxDownloadSize = 1 * 1024 * 1024;
                    if (serverInfos != null && serverInfos.size() > 0) {
                        SpeedTestConfig srvInfo = serverInfos.get(0);
                        maxDownloadSize = srvInfo.getMaxDownloadSize();
                        maxDownloadTime = srvInfo.getMaxDownloadTime();
                        downloadTest = srvInfo.isTesting();
                        pingTest = srvInfo.isTestPing();
                        pingCount = srvInfo.getTestPingCount();
                        pingTimeout = srvInfo.getTestPingTs();
                    }
                    if (downloadTest || pingTest) {
                        Map<String, Long> pongMap = new HashMap<>();
                        if (pingTest) {
                            for (SpeedTestConfig sinfo : serverInfos) {
                                try {
                                    // The tcping target must split into exactly two parts, host
                                    // and port. A non-numeric port throws, and that server is
                                    // skipped.
                                    String domainAndPort = sinfo.getTcpingUrl();
                                    if (!TextUtils.isEmpty(domainAndPort)) {
                                        String[] params = domainAndPort.split(StringDecoder.decode(""));
                                        if (params.length == 2) {
                                            List<String> values = PingUtils.ping(params[0],
                                                    String.valueOf(Integer.parseInt(params[1])),
                                                    (int) pingCount,
                                                    pingTimeout);
                                            // Same summing as in selectNode, with an unparsable
                                            // reply counting as 10000. Unlike there, a server with
                                            // no replies is stored with 0.
                                            long costTime = 0;
                                            if (values != null && values.size() > 0) {
                                                for (String pong : values) {
                                                    long time = 10 * 1000;
                                                    try {
                                                        time = Long.parseLong(pong);
                                                    } catch (Exception e) {

                                                    }
                                                    costTime = costTime + time;
                                                }
                                            }
                                            pongMap.put(sinfo.getTestUrl(), costTime);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Download test: results go to RecordParser together with the ping map and
                        // func, and this task ends here.
                        if (downloadTest) {
                            HostProbe.INSTANCE.fetchAllSorted(srvNames.toArray(new String[0]),
                                    maxDownloadSize,
                                    maxDownloadTime,
                                    new RecordParser(this, serverInfos, pongMap, func));
                            return;
                        }
                        // Ping-only path: one NetworkInfo per test URL, stamped with the current
                        // time, the matching server name as domain, speeds of -1 and the ping sum,
                        // or -1 when no ping was recorded.
                        List<NetworkInfo> ips = new ArrayList<>();
                        for (String srv : srvNames) {
                            NetworkInfo ni = new NetworkInfo();
                            long curTime = System.currentTimeMillis();
                            ni.setCreatedTime(curTime);
                            ni.setUpdatedTime(curTime);
                            String domain = null;
                            for (SpeedTestConfig info : serverInfos) {
                                if (info.getTestUrl().equals(srv)) {
                                    domain = info.getServerName();
                                    break;
                                }
                            }
                            ni.setDomain(domain);
                            // Region uses the live context when one is available, else a decoded
                            // fallback.
                            Context ctx1 = getContext();
                            if (ctx1 != null)
                                ni.setRegion(AdUtils.getRegion(ctx1));
                            else
                                ni.setRegion(StringDecoder.decode(""));
                            ni.setRxSpeed(-1L);
                            ni.setTxSpeed(-1L);
                            long ping = -1L;
                            if (pongMap.get(srv) != null) {
                                ping = pongMap.get(srv);
                            }
                            ni.setPing(ping);
                            ips.add(ni);
                        }

                        getUiHandler().post(() -> {
                            func.invoke(ips);
                        });
                    } else {
                        getUiHandler().post(() -> {
                            func.invoke(currentNodes);
                        });
                    }
                }
            } else {
                getUiHandler().post(() -> {
                    func.invoke(currentNodes);
                });
            }
        });
        // Set on the calling thread right after the task is queued; the func passed from
        // statusReceiver clears it again.
        loadingNodes = true;
    }

    /**
     * Runs one reachability probe and reports the result. Several probes share finished and
     * completedCount, so the first success wins and later results are ignored. Success posts
     * successRunnable, hides the overlay and calls callback(true, 0). One recognised failure
     * status posts failedRunnable once completedCount reaches retryTimes. Any other status makes a
     * non-test runConnectionTest call.
     */
    public void onTestResult(AtomicBoolean finished,
                             int timeout,
                             AtomicInteger completedCount,
                             Runnable failedRunnable,
                             Runnable successRunnable,
                             long testTcpTimeout,
                             Function2<Boolean,
                                     Integer,
                                     Boolean> callback,
                             long delay,
                             int retryTimes,
                             boolean needChange) {
        if (finished.get())
            return;
        // A new tester for each probe: reset, then probe with the given timeout and the configured
        // target.
        NetworkTester tester = new NetworkTester();
        tester.reset();
        tester.probe(timeout, Settings.getInstance().getTestTarget());
        int completedValue = completedCount.incrementAndGet();
        // Checked again after the blocking probe, since another probe may have finished meanwhile.
        if (finished.get())
            return;
        if (tester.getStatus()
                .equals(StringDecoder.decode(""))) {
            finished.set(true);
            analytics.logEvent(StringDecoder.decode(""));
            // Queued copies of both runnables are removed before success is posted, so success
            // runs once from here.
            mainHandler.removeCallbacks(failedRunnable);
            mainHandler.removeCallbacks(successRunnable);
            // trafficExceeded is set so that the posted successRunnable, which acts only while the
            // flag is true, goes on to its speed-limit prompt.
            trafficExceeded = true;
            mainHandler.post(successRunnable);
            // This non-test call hides the overlay. The timeout value sits in the delay slot,
            // which that branch does not read.
            mainHandler.post(() -> {
                runConnectionTest(false, testTcpTimeout, false, callback, delay);
            });
            if (callback != null) {
                callback.invoke(true, 0);
            }
            FetchResult cfg = config;
            // Review threshold, with a fixed default when there is no config. Once the peak
            // reading reaches it, the peak resets and a LocaleLogTask is posted.
            long trafficCap = 90112L;
            if (cfg != null) {
                trafficCap = cfg.getReviewManagerFireBytes();
            }
            if (peakTraffic >= trafficCap) {
                peakTraffic = 0;
                getUiHandler().post(new LocaleLogTask(ConnectFragment.this));
            }
        } else if (tester.getStatus().equals(StringDecoder.decode(""))) {
            analytics.logEvent(StringDecoder.decode(""));
            if (finished.get()) {
                return;
            }
            // Example with retryTimes 2: the first failed probe brings the count to 1 and waits;
            // the second makes it 2 and posts failedRunnable.
            if (completedValue >= retryTimes) {
                mainHandler.post(failedRunnable);
            }
        } else {
            // Any other status: with needChange the call clears all mainHandler callbacks,
            // otherwise it hides the overlay.
            mainHandler.post(() -> {
                runConnectionTest(false, testTcpTimeout, needChange, callback, delay);
            });
        }
    }

    /**
     * Called from clashObserver.onProfileLoaded; it has no body.
     */
    public void onVpnReset() {
    }

    /**
     * Result of a Clash profile change: re-reads the running state and updates the UI.
     */
    public void onNodesRefreshed() {
        refreshConnectionState();
    }

    public void onVpnStarted() {
    }

    /**
     * Clash stop report. Unless a node switch is under way, the UI shows disconnected;
     * refreshConnectionState then handles polling, the watcher service and tryNextNode. A pending
     * message 150, queued by onActivityResult when it stopped Clash for a restart, means Clash is
     * started again now.
     */
    public void onVpnStopped(String reason) {
        if (!switchingNode) {
            setConnectedUi(false);
        }
        refreshConnectionState();
        if (getUiHandler().hasMessages(150)) {
            Context ctx = getContext();
            if (ctx != null) {
                ProfileUtils.startClash(ctx);
            }
        }
        // Removed in every case, so a later stop does not trigger another restart.
        getUiHandler().removeMessages(150);
    }

    /**
     * Has no body.
     */
    public void onTestModeChanged(boolean enabled) {
    }

    /**
     * Acts like a tap without reconnect: it connects only when nothing is running.
     */
    private void connectDefault() {
        toggleConnection(false);
    }

    /**
     * Polls Clash traffic once per second on a dedicated thread while Clash runs. Calling it again
     * clears any queued poll and restarts the one-second delay, so repeated calls do not stack
     * polls.
     */
    private void startPolling() {
        if (pollThread == null) {
            pollThread = new HandlerThread(LOG_TAG);
            pollThread.start();
        }
        if (pollHandler == null) {
            HandlerThread thread = pollThread;
            // Returns without polling if pollThread is null at this point.
            if (thread == null) {
                return;
            }
            pollHandler = new Handler(thread.getLooper());
        }
        pollHandler.removeCallbacksAndMessages(null);
        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AsyncUtils.runIo(Dispatchers.getIO(), new Function2<IClashManager, Continuation, Object>() {
                        @Override
                        public Object invoke(IClashManager service, Continuation continuation) {
                            // Null totals count as 0.
                            if (service != null) {
                                Long upload = service.getUploadTotal();
                                if (upload == null) {
                                    upload = 0L;
                                }
                                Long download = service.getDownloadTotal();
                                if (download == null) {
                                    download = 0L;
                                }

                                FetchResult cfg = dashboardFragment.getConfig();

                                // Without config the minimum is 0, so any positive reading sets
                                // trafficExceeded.
                                long minTrafficTransfer = cfg != null ? cfg.getMinTrafficTransfer() : 0L;
                                // The four readings are d_2's c and f applied to each total,
                                // divided by 100. The first of them feeds trafficExceeded and
                                // peakTraffic.
                                long txSpeed = d.f.a.a.b.c.d_2.c(upload) / 100L;
                                long txTotal = d.f.a.a.b.c.d_2.f(upload) / 100L;
                                long rxSpeed = d.f.a.a.b.c.d_2.c(download) / 100L;
                                long rxTotal = d.f.a.a.b.c.d_2.f(download) / 100L;
                                if (txSpeed > minTrafficTransfer) {
                                    trafficExceeded = true;
                                }
                                if (peakTraffic < txSpeed) {
                                    peakTraffic = txSpeed;
                                }
                                // UI refresh at most every 1500 ms, posted to the UI thread with a
                                // fresh stats object.
                                if (System.currentTimeMillis() - lastStatsTime >= 1500) {
                                    lastStatsTime = System.currentTimeMillis();
                                    if (getView() != null && getContext() != null && !isDetached()) {
                                        com.github.shadowsocks.e.d_2 stats = new com.github.shadowsocks.e.d_2();
                                        stats.h(txSpeed);
                                        stats.i(rxSpeed);
                                        stats.j(txTotal);
                                        stats.k(rxTotal);
                                        getUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateTrafficUi(stats);
                                            }
                                        });
                                    }
                                }
                                // The first positive reading while monitoring reports traffic
                                // once, then monitoring stays off until the next connect.
                                if (ClashRemote.Companion.getInstance().isRunning() && txSpeed > 0 && isTrafficMonitoring()) {
                                    Context ctx = getContext();
                                    if (ctx != null) {
                                        Settings.getInstance().reportTraffic(ctx);
                                    }
                                    setTrafficMonitoring(false);
                                }

                            }
                            return null;
                        }
                    }, new Continuation<Object>() {
                        @NonNull
                        @Override
                        public CoroutineContext getContext() {
                            return Dispatchers.getIO();
                        }

                        @Override
                        public void resumeWith(@NonNull Object o) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reschedules itself only while the handler exists, Clash runs and the fragment is
                // attached; stopPolling nulls the handler, which ends the chain.
                Handler handler = pollHandler;
                if (handler != null && ClashRemote.Companion.getInstance().isRunning() && !isDetached()) {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * Quits the poll thread and drops queued polls, setting both fields back to null so that
     * startPolling can rebuild them.
     */
    private void stopPolling() {
        if (pollThread != null) {
            pollThread.quit();
            pollThread = null;
        }
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler = null;
        }
    }

    /**
     * With tested true it shows the testing overlay and schedules the check: a timeout runnable
     * after testTcpTimeout, then after delay plus 500 ms two background probes and a testResult
     * check 2 s later. With tested false it only hides the overlay, or, when needChange is set,
     * cancels every pending mainHandler callback. needChange lets failures consult callback, which
     * may switch node.
     */
    private void runConnectionTest(boolean tested, long delay, boolean needChange, Function2<Boolean, Integer, Boolean> callback, long testTcpTimeout) {
        if (tested) {
            // Without needChange, a test already on screen is not restarted; with needChange,
            // older timers are cancelled and a new test starts.
            if (!needChange) {
                if (connectingLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
            } else {
                mainHandler.removeCallbacksAndMessages(null);
            }
            connectingLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            testingMsgText.setText(com.lanratix.ss.R.string.testing);
            // Retry listener, also set on the overlay itself, and ignored until the retry button
            // is visible. It stops both engines and checks again every 50 ms until serviceState is
            // Stopped, then reconnects after 500 ms.
            View.OnClickListener retryListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryButton.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    Core.INSTANCE.x();
                    ProfileUtils.stopClash(v.getContext());
                    // Waits for the Core state only; it does not wait for Clash.
                    if (serviceState != com.github.shadowsocks.bg.g_2.Stopped) {
                        getUiHandler().postDelayed(() -> {
                            onClick(v);
                        }, 50);
                    } else {
                        getUiHandler().postDelayed(() -> {
                            toggleConnection(true);
                        }, 500);
                    }
                }
            };
            retryButton.setOnClickListener(retryListener);
            connectingLayout.setOnClickListener(retryListener);
            // Failure action given to the probes. With needChange, callback(false, 1) can take
            // over first. Otherwise it shows the retry message and button, and 3 s later runs a
            // non-test call if traffic was seen meanwhile, which hides the overlay.
            Runnable checkFailedTask = new Runnable() {
                @Override
                public void run() {
                    if (needChange && callback != null) {
                        if (callback.invoke(false, 1)) {
                            return;
                        }
                    }
                    testingMsgText.setText(com.lanratix.ss.R.string.testing_failed_click_retry);
                    retryButton.setVisibility(View.VISIBLE);
                    mainHandler.postDelayed(() -> {
                        if (trafficExceeded) {
                            runConnectionTest(false, delay, needChange, callback, testTcpTimeout);
                        }
                    }, 3000);
                }
            };
            // Timeout action after testTcpTimeout: callback(false, 2) may start a node switch.
            // Otherwise retry is shown, and the message changes only when no traffic was seen.
            Runnable testFailedRunnable = new Runnable() {
                @Override
                public void run() {
                    if (needChange && callback != null) {
                        if (callback.invoke(false, 2)) {
                            return;
                        }
                    }
                    if (!trafficExceeded) {
                        testingMsgText.setText(com.lanratix.ss.R.string.testing_failed_click_retry);
                    }
                    retryButton.setVisibility(View.VISIBLE);
                    mainHandler.postDelayed(() -> {
                        if (trafficExceeded) {
                            runConnectionTest(false, delay, needChange, callback, testTcpTimeout);
                        }
                    }, 3000);
                }
            };
            // A one-element array lets the anonymous runnable mark itself done, so the speed-limit
            // prompt shows at most once per test.
            boolean[] done = new boolean[1];
            // Runs 2 s after probing starts, and again when a probe succeeds. It acts only when
            // attached, not paused, traffic was seen, not done yet and the activity exists. Then
            // it shows the speed limit, drops pendingNodes, hides the overlay and shows an ad
            // prompt.
            Runnable testResult = new Runnable() {
                @Override
                public void run() {
                    // Removes any other queued copy, so it does not also run from the 2-second
                    // timer.
                    mainHandler.removeCallbacks(this);
                    if (isDetached() || paused) {
                        return;
                    }
                    if (!trafficExceeded) {
                        return;
                    }
                    if (done[0]) {
                        return;
                    }
                    MainActivityV3 activity = (MainActivityV3) getActivity();
                    if (activity == null) {
                        return;
                    }
                    if (dashboardFragment != null)
                        dashboardFragment.showSpeedLimit(true);
                    pendingNodes = null;
                    mainHandler.post(() -> {
                        runConnectionTest(false, delay, false, callback, testTcpTimeout);
                    });
                    activity.showAdPrompt(getString(com.lanratix.ss.R.string.watch_reward_video));
                    done[0] = true;
                }
            };
            // Timeout timer, started before the probes are scheduled.
            mainHandler.postDelayed(testFailedRunnable, testTcpTimeout);
            // Two probes run in parallel. Example: testTcpTimeout 5000 gives each probe a 5000
            // timeout and posts the timeout runnable at 5000 ms.
            int retryTimes = 2;
            int timeout = (int) testTcpTimeout;
            // Example: delay 1000 starts the probes at about 1500 ms and the testResult check at
            // about 3500 ms.
            mainHandler.postDelayed(() -> {
                AppExecutors.getInstance().getExecutor().background().execute(() -> {
                    mainHandler.post(() -> {
                        testingMsgText.setText(com.lanratix.ss.R.string.watting_response);
                        mainHandler.postDelayed(testResult, 2000);
                    });
                    // A fresh flag and counter for each test round, so results from an earlier
                    // round cannot count here.
                    AtomicBoolean finished = new AtomicBoolean(false);
                    AtomicInteger completedCount = new AtomicInteger(0);
                    for (int i = 0; i < retryTimes; i++) {
                        AppExecutors.getInstance().getExecutor().background().execute(new ConnectionTestTask(this, finished, timeout, completedCount, checkFailedTask, testResult, delay, callback, testTcpTimeout, retryTimes, needChange));
                    }
                });
            }, delay + 500);
        } else {
            // Non-test call with needChange: cancels every pending test timer and returns without
            // touching the overlay.
            if (needChange) {
                mainHandler.removeCallbacksAndMessages(null);
                return;
            }
            testingMsgText.setText(com.lanratix.ss.R.string.testing);
            connectingLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Brings the UI in line with whether Clash runs. When it runs: polling starts, connected state
     * and autostart are set, and a connection test starts. When it does not: polling stops,
     * autostart clears, disconnected shows unless switching, the watcher service may be stopped,
     * and tryNextNode runs if a switch was requested. Delay and timeout come from config, with
     * defaults of 1000 and 5000 ms.
     */
    private void refreshConnectionState() {
        boolean shutdownWatcher = false;
        long testingDelay = 1000;
        long testingTimeout = 5000;
        FetchResult cfg = config;
        if (cfg != null) {
            shutdownWatcher = cfg.isShutdownWatcher();
            testingDelay = cfg.getTestingDelay();
            testingTimeout = cfg.getTestingNetworkTimeout();
        }
        if (ClashRemote.Companion.getInstance().isRunning()) {
            startPolling();
            analytics.logEvent(StringDecoder.decode(""));
            Settings.getInstance().setAutoStartEnabled(true);
            setConnectedUi(true);
            setTrafficMonitoring(true);
            if (notificationManager != null) {
                notificationManager.cancel(2019);
            }
            Context ctx = getContext();
            // A detached or view-less fragment keeps its flags but starts no test.
            if (getView() == null || ctx == null || isDetached()) {
                return;
            }
            // needChange is true only while candidates remain, so only then can a failure switch
            // node.
            runConnectionTest(true, testingDelay, pendingNodes != null, retryCallback, testingTimeout);
        } else {
            stopPolling();
            Settings.getInstance().setAutoStartEnabled(false);
            if (getView() != null
                    && getContext() != null
                    && !isDetached() && !switchingNode) {
                setConnectedUi(false);
                runConnectionTest(false, 0, pendingNodes != null, retryCallback, testingTimeout);
            }
            Context ctx = getContext();
            // The watcher service is stopped unless the config sets shutdownWatcher; errors from
            // startService are logged and ignored.
            if (ctx != null && !shutdownWatcher) {
                Intent intent = WatcherService.newStopIntent(ctx);
                try {
                    ctx.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Queued before the flag clears; tryNextNode runs on the executor and does not read
            // switchingNode.
            if (switchingNode) {
                AppExecutors.getInstance().getExecutor()
                        .background()
                        .execute(tryNextNode);
                switchingNode = false;
            }
        }
    }

    /**
     * Highest traffic reading seen from polling or G since the last reset; onTestResult compares
     * it against the review threshold.
     */
    private volatile long peakTraffic = 0;

    /**
     * Connects the next candidate after a failed test stopped the engines. It removes nodes from
     * the front of pendingNodes until buildNode yields a profile and connectToNode succeeds, using
     * the current main profile's id and route. Without config, context or candidates, it shows
     * disconnected and makes a non-test runConnectionTest call.
     */
    private Runnable tryNextNode = new Runnable() {
        @Override
        public void run() {
            Context ctx = getContext();
            FetchResult cfg = config;
            if (cfg == null || ctx == null) {
                getUiHandler().post(() -> {
                    setConnectedUi(false);
                    runConnectionTest(false, 0, pendingNodes != null, retryCallback, 5000);
                });
                return;
            }
            List<NodeProfile> pending = pendingNodes;
            if (pending != null && pending.size() > 0) {
                while (pending.size() > 0) {
                    NodeProfile item = pending.remove(0);
                    if (item != null) {
                        // Without a current profile holder, the node just removed is skipped.
                        ProfileManager.ExpandedProfile profileHolder = Core.INSTANCE.f();
                        if (profileHolder != null) {
                            long activeProfileId = profileHolder.getMain().getId();
                            String encryptedApps = item.getProxyApps();
                            String route = profileHolder.getMain().getRoute();
                            // The encrypted app list comes from the node itself here, while
                            // selectNode uses the list from the fetch response.
                            Profile profile = buildNode(ctx, cfg, encryptedApps, item, String.valueOf(activeProfileId), route);
                            if (profile != null && connectToNode(profile)) {
                                return;
                            }
                        }
                    }
                }
            } else {
                getUiHandler().post(() -> {
                    setConnectedUi(false);
                    runConnectionTest(false, 0, pendingNodes != null, retryCallback, 5000);
                });
            }
        }
    };

    /**
     * Turns one NodeProfile into a Profile according to its core type. One decoded type carries a
     * ready profile whose optional key must decrypt and validate. Another carries Clash YAML that
     * is merged into the bundled base config, written to a file and imported while this thread
     * waits. Other types, missing data or failures give null. The result then gets route and
     * per-app rules as in selectNode.
     */
    private Profile buildNode(Context context, FetchResult cfg, String encryptedApps, NodeProfile item, String activeProfileId, String route) {
        if (context == null) {
            return null;
        }
        if (item == null) {
            return null;
        }
        Profile profile;
        if (StringDecoder.decode("").equals(item.getCore())) {
            // Uses the profile object held by the node itself.
            profile = item.getSsProfile();
            if (profile == null) {
                return null;
            }
            // The server tag is stored before validation, so a rejected node still leaves its tag
            // in Settings.
            Settings.getInstance().setRemoteHostName(item.getServerTag());
            String key = profile.getKey();
            profile.setRoute(Settings.getInstance().getRoute());
            if (!TextUtils.isEmpty(key)) {
                try {
                    String jsonString = new String(CryptoHelper.getInstance().decrypt(key));
                    com.github.shadowsocks.database.c_2 details = new Gson().fromJson(jsonString, com.github.shadowsocks.database.c_2.class);
                    if (details == null || TextUtils.isEmpty(details.a()) || TextUtils.isEmpty(details.b())
                            || !Settings.getInstance().setSelectedProfile(details)) {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                Settings.getInstance().setSelectedProfile(null);
            }
        } else if (StringDecoder.decode("").equals(item.getCore())) {
            try {
                String configJson = item.getClashProfile();
                if (TextUtils.isEmpty(configJson)) {
                    return null;
                }
                Settings.getInstance().setRemoteHostName(item.getServerTag());
                // The node's Clash data is JSON holding the YAML under one decoded key; a missing
                // key throws, and null is returned.
                String yamlText = new Gson().fromJson(configJson, JsonObject.class).get(StringDecoder.decode("")).getAsString();
                Map<String, Object> bean = new org.yaml.snakeyaml.Yaml().load(yamlText);
                if (bean != null) {
                    File file = new File(context.getFilesDir().getAbsoluteFile(), StringDecoder.decode(""));
                    file.delete();
                    List<Map<String, String>> proxies = (List<Map<String, String>>) bean.get(StringDecoder.decode(""));
                    if (proxies != null && proxies.size() > 0) {
                        org.yaml.snakeyaml.Yaml parser = new org.yaml.snakeyaml.Yaml();
                        // The base config asset is required; without it the node is rejected.
                        if (AssetExtractor.extractAsset(context) == null) {
                            return null;
                        }
                        Map<String, Object> cModel = parser.load(FilesKt.readText(AssetExtractor.extractAsset(context), Charsets.UTF_8));
                        cModel.put(StringDecoder.decode(""), proxies);
                        cModel.put(StringDecoder.decode(""), bean.get(StringDecoder.decode("")));
                        List<String> cList = (List<String>) cModel.get(StringDecoder.decode(""));
                        List<String> outItems = (List<String>) bean.get(StringDecoder.decode(""));
                        List<String> allDomains = new ArrayList<>();
                        if (outItems != null) {
                            allDomains.addAll(outItems);
                        }
                        if (cList != null) {
                            allDomains.addAll(cList);
                        }
                        cModel.put(StringDecoder.decode(""), allDomains);
                        String pref = com.github.shadowsocks.preference.DataStore.INSTANCE.g();
                        if (StringDecoder.decode("").equals(pref)) {
                            cModel.put(StringDecoder.decode(""), true);
                        } else {
                            cModel.put(StringDecoder.decode(""), false);
                        }
                        FilesKt.writeText(file, parser.dump(cModel), Charsets.UTF_8);
                        String name = proxies.get(0).get(StringDecoder.decode(""));
                        if (!TextUtils.isEmpty(name)) {
                            profile = new Profile();
                            // activeProfileId must parse as a long, and the Clash profile takes
                            // that id.
                            profile.setId(Long.parseLong(activeProfileId));
                            profile.setName(name);
                            profile.setRoute(Settings.getInstance().getRoute());
                            if (Settings.getInstance().isUpdateEnabled()) {
                                name = Settings.getInstance().getUpdateUrl();
                                if (TextUtils.isEmpty(name)) {
                                    name = StringDecoder.decode("");
                                }
                            }
                            profile.setPlugin(StringDecoder.decode(""));
                            String importName = TextUtils.isEmpty(name) ? StringDecoder.decode("") : name;
                            // Same lock-then-await pattern as in selectNode, here with
                            // ReimportProfileAction.
                            ReentrantLock lock = new ReentrantLock();
                            lock.lock();
                            Condition condition = lock.newCondition();
                            // the import task signals the condition once it is done
                            AsyncUtils.runIoTask(Dispatchers.getIO(),
                                    new ReimportProfileAction(this, context, file, importName, lock, condition),
                                    new Continuation<Object>() {
                                        @NonNull
                                        @Override
                                        public CoroutineContext getContext() {
                                            return Dispatchers.getIO();
                                        }

                                        @Override
                                        public void resumeWith(@NonNull Object o) {
                                        }
                                    });
                            try {
                                condition.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                lock.unlock();
                            }
                        } else {
                            profile = null;
                        }
                    } else {
                        profile = null;
                    }
                } else {
                    profile = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            profile = null;
        }
        if (profile == null) {
            return null;
        }
        // Route precedence as in selectNode: the route argument beats the stored route, which
        // beats the profile's own route.
        String storedRoute = Settings.getInstance().getRoute();
        if (!TextUtils.isEmpty(storedRoute)) {
            profile.setRoute(storedRoute);
        }
        if (!TextUtils.isEmpty(route)) {
            profile.setRoute(route);
        }
        profile.setProxyApps(Settings.getInstance().isProxyAppsEnabled());
        profile.setBypass(Settings.getInstance().isBypassMode());
        profile.setIndividual(Settings.getInstance().getIndividualApps());
        String appListJson = cfg.getBypassApps();
        if (Settings.getInstance().isUpdateEnabled()) {
            String appFlavor = Settings.getInstance().getUpdateUrl();
            profile.setName(TextUtils.isEmpty(appFlavor) ? StringDecoder.decode("") : appFlavor);
        }
        // Same per-app merge as in selectNode, with the exclusion list taken from encryptedApps.
        if (!TextUtils.isEmpty(appListJson)) {
            try {
                List<String> includeList = new Gson().fromJson(appListJson, new com.google.gson.reflect.TypeToken<List<String>>() {
                }.getType());
                if (includeList != null && includeList.size() > 0) {
                    boolean proxyApps = profile.getProxyApps();
                    boolean bypass = profile.getBypass();
                    String individual = profile.getIndividual();
                    Set<String> packages = new HashSet<>();
                    if (!TextUtils.isEmpty(individual)) {
                        String[] pkgArr = individual.split("\n");
                        if (pkgArr.length > 0) {
                            packages.addAll(Arrays.asList(pkgArr));
                        }
                    }
                    List<String> excludeList;
                    if (!TextUtils.isEmpty(encryptedApps)) {
                        try {
                            String jsonString = new String(CryptoHelper.getInstance().decrypt(encryptedApps));
                            excludeList = new Gson().fromJson(jsonString, new com.google.gson.reflect.TypeToken<List<String>>() {
                            }.getType());
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            excludeList = null;
                        }
                    } else {
                        excludeList = null;
                    }
                    boolean changed = false;
                    if (proxyApps) {
                        packages.removeAll(includeList);
                        if (excludeList != null) {
                            packages.addAll(excludeList);
                        }
                        changed = true;
                    }
                    if (bypass) {
                        packages.addAll(includeList);
                        if (excludeList != null) {
                            packages.removeAll(excludeList);
                        }
                        changed = true;
                    }
                    if (!changed) {
                        profile.setProxyApps(true);
                        profile.setBypass(true);
                        packages.addAll(includeList);
                        if (excludeList != null) {
                            packages.removeAll(excludeList);
                        }
                    }
                    StringBuilder sb = new StringBuilder();
                    for (String pkg : packages) {
                        sb.append(pkg);
                        sb.append("\n");
                    }
                    individual = sb.toString();
                    profile.setIndividual(individual.endsWith("\n") ? individual.substring(0, individual.length() - 1) : individual);
                    com.github.kr328.clash.service.o.a clash = new com.github.kr328.clash.service.o.a(context);
                    if (profile.getProxyApps()) {
                        clash.j(profile.getBypass() ? com.github.kr328.clash.service.l.a.DenySelected
                                : com.github.kr328.clash.service.l.a.AcceptSelected);
                    } else {
                        clash.j(com.github.kr328.clash.service.l.a.AcceptAll);
                        clash.k(new HashSet<>());
                    }
                }
            } catch (Throwable e) {
                // Unlike selectNode, an error in the app rules rejects the node, so the callers
                // move on to the next candidate.
                e.printStackTrace();
                return null;
            }
        }
        return profile;
    }

    /**
     * Stores the profile, keeping rx and tx from a stored one with the same id, sets the plugin
     * preference and posts the VPN permission step. It returns false only if updating an existing
     * profile or a step before it throws; a failed insert of a new profile is logged and still
     * returns true.
     */
    private boolean connectToNode(Profile profile) {
        try {
            Profile existingProfile = findProfileById(nodes, profile);
            if (existingProfile != null) {
                long rx = existingProfile.getRx();
                long tx = existingProfile.getTx();
                profile.setRx(rx);
                profile.setTx(tx);
                ProfileManager.INSTANCE.p(profile);
            } else {
                try {
                    PrivateDatabase.Companion.c().b(profile);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        ProfileManager.INSTANCE.p(profile);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(profile.getPlugin())) {
                com.github.shadowsocks.preference.DataStore.INSTANCE.C(profile.getPlugin());
            } else {
                com.github.shadowsocks.preference.DataStore.INSTANCE.C("");
            }
            Context context = getContext();
            if (context != null) {
                getUiHandler().post(() -> {
                    Intent intent = VpnService.prepare(context);
                    Core.INSTANCE.y(profile.getId());
                    if (intent != null) {
                        startActivityForResult(intent, 110);
                    } else {
                        onActivityResult(110, Activity.RESULT_OK, null);
                    }
                });
            } else {
                getUiHandler().post(() -> {
                    if (dashboardFragment != null) {
                        dashboardFragment.setConnecting(false);
                    }
                });
            }
            // True means the start was requested, not that the engine connected.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Entry point for connect taps and broadcasts. Unless isReconnect is true, it first acts as a
     * disconnect: if the Core state can stop or autostart is set, it calls Core.x() and shows a
     * toast; else if Clash runs or autostart is set, it stops Clash and shows a toast. Only when
     * neither applies does it pick a node and call connectNode.
     */
    void toggleConnection(boolean isReconnect) {
        // Cleared on every toggle so that speed-limit handling starts fresh.
        trafficExceeded = false;
        try {
            // Errors from getProfiles are logged, and the previous snapshot is kept.
            nodes = dashboardFragment.getProfiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.github.shadowsocks.bg.g_2 state = serviceState;
        // Example: autostart set and isReconnect false returns after this first branch even with a
        // null Core state, so Clash is not stopped in that call.
        if ((state != null && state.getCanStop() || Settings.getInstance().isAutoStartEnabled()) && !isReconnect) {
            Core.INSTANCE.x();
            if (getView() != null) {
                Toast.makeText(getView().getContext(), StringDecoder.decode(""), Toast.LENGTH_LONG).show();
            }
            return;
        }

        boolean clashRunning = ClashRemote.Companion.getInstance().isRunning();
        if ((clashRunning || Settings.getInstance().isAutoStartEnabled()) && !isReconnect) {
            ProfileUtils.stopClash(Core.INSTANCE.c());
            if (getView() != null) {
                Toast.makeText(getView().getContext(), StringDecoder.decode(""), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Default node: the first entry of the first group from the dashboard, shown in
        // nodeNameText.
        if (selectedNode == null) {
            if (dashboardFragment != null) {
                List<Map.Entry<String, List<ServerEntry>>> groups = dashboardFragment.getGroups();
                if (groups != null && groups.size() > 0) {
                    List<ServerEntry> nodes = groups.get(0).getValue();
                    if (nodes != null && nodes.size() > 0) {
                        selectedNode = nodes.get(0);
                        nodeNameText.setText(selectedNode.getProfile().getName());
                    }
                }
            }
        }
        // Exceptions from connectNode are logged; its 10-second throttle can still make this call
        // do nothing.
        if (selectedNode != null) {
            try {
                connectNode(selectedNode.getProfile(), selectedNode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (getView() != null) {
                Toast.makeText(getView().getContext(), com.lanratix.ss.R.string.request_data_try_later, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Linear search by id that returns the first match, or null.
     */
    private Profile findProfileById(List<Profile> nodes, Profile profile) {
        for (Profile item : nodes) {
            if (item.getId() == profile.getId())
                return item;
        }
        return null;
    }

    /**
     * Builds a string of length characters, each picked with SecureRandom from the first 62
     * characters of the decoded alphabet; the alphabet must have at least 62 characters or charAt
     * throws.
     */
    private String randomString(int length) {
        String chars = StringDecoder.decode("");
        SecureRandom random = new SecureRandom();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            buffer.append(chars.charAt(random.nextInt(62)));
        }
        return buffer.toString();
    }

    /**
     * Reads the state from the binder. A RemoteException or a negative value maps to Idle; any
     * other value indexes the state enum's values(), so 2 maps to values()[2].
     */
    @Override
    public void s(com.github.shadowsocks.e.a binder) {
        int state;
        try {
            state = binder.getState();
        } catch (RemoteException e) {
            e.printStackTrace();
            state = -1;
        }
        serviceState = state < 0 ? com.github.shadowsocks.bg.g_2.Idle : com.github.shadowsocks.bg.g_2.values()[state];
    }

    /**
     * Resets serviceState to Idle.
     */
    @Override
    public void b() {
        this.serviceState = com.github.shadowsocks.bg.g_2.Idle;
    }

    /**
     * On vpnConnection, repeats the c(ctx) call from onDestroy and then the b(ctx, this) call from
     * onCreate; skipped without a context.
     */
    @Override
    public void e() {
        Context ctx = getContext();
        if (ctx != null) {
            vpnConnection.c(ctx);
            vpnConnection.b(ctx, this);
        }
    }

    /**
     * State report for the Core engine. Connected mirrors the running branch of
     * refreshConnectionState and also rotates the password; Stopped mirrors its stopped branch.
     * Other states only update serviceState and log.
     */
    @Override
    public void q(com.github.shadowsocks.bg.g_2 state, String profileName, String msg) {
        Log.i(LOG_TAG, StringDecoder.decode("")
                + state + StringDecoder.decode("")
                + profileName + StringDecoder.decode("") + msg);
        serviceState = state;
        FetchResult cfg = config;
        boolean shutdownWatcher = false;
        long testingDelay = 1000;
        long testingTimeout = 5000;
        if (cfg != null) {
            shutdownWatcher = cfg.isShutdownWatcher();
            testingDelay = cfg.getTestingDelay();
            testingTimeout = cfg.getTestingNetworkTimeout();
        }

        if (state == com.github.shadowsocks.bg.g_2.Connected) {
            analytics.logEvent(StringDecoder.decode(""));
            Settings.getInstance().setAutoStartEnabled(true);
            setConnectedUi(true);
            setTrafficMonitoring(true);
            // Runs before the detached check, so it also happens when the fragment has no view.
            rotatePassword();
            if (notificationManager != null) {
                notificationManager.cancel(2019);
            }
            Context ctx = getContext();
            if (getView() == null || ctx == null || isDetached()) {
                return;
            }
            runConnectionTest(true, testingDelay, pendingNodes != null, retryCallback, testingTimeout);
        } else if (state == com.github.shadowsocks.bg.g_2.Stopped) {
            Settings.getInstance().setAutoStartEnabled(false);
            // During a node switch the disconnected UI is skipped, and tryNextNode below follows
            // instead.
            if (getView() != null
                    && getContext() != null
                    && !isDetached() && !switchingNode) {
                setConnectedUi(false);
                runConnectionTest(false, 0, pendingNodes != null, retryCallback, testingTimeout);
            }

            Context ctx = getContext();
            if (ctx != null && !shutdownWatcher) {
                Intent intent = WatcherService.newStopIntent(ctx);
                try {
                    ctx.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (switchingNode) {
                AppExecutors.getInstance().getExecutor()
                        .background()
                        .execute(tryNextNode);
                switchingNode = false;
            }
        }
    }

    // replaces the active profile's password with a random one and keeps the original for the next connect
    private void rotatePassword() {
        FetchResult cfg = this.config;
        // Only when the config enables isConfusePL; without config nothing changes.
        if (cfg != null ? cfg.isConfusePL() : false) {
            ProfileManager.ExpandedProfile profileHolder = Core.INSTANCE.f();
            if (profileHolder != null) {
                Profile main = profileHolder.getMain();
                if (main != null) {
                    // the original stays until the next connect takes it back, so a reconnect does not save the rotated one
                    if (!savedPasswords.containsKey(main.getId()))
                        savedPasswords.put(main.getId(), main.getPassword());
                    // Example: randomString(10) gives a ten-character value. The main profile
                    // object now carries it, and both the cached map and the database are updated
                    // to match.
                    main.setPassword(randomString(10));
                    Log.i(LOG_TAG, StringDecoder.decode(""));
                    // The cached server map is rewritten off the UI thread: each ServerEntry whose
                    // profile id equals the main id gets the new password, then the map is saved
                    // under the same key.
                    AppExecutors.getInstance().getExecutor().background().execute(() -> {
                        try {
                            com.github.shadowsocks.database.KeyValuePair cached = PrivateDatabase.Companion.b().get(SERVER_CACHE_KEY);
                            if (cached != null) {
                                String json = cached.f();
                                if (json != null) {
                                    // ProfileMapTypeToken gives the map type for Gson; each value
                                    // is read as a list of ServerEntry.
                                    LinkedHashMap map = new Gson().fromJson(json, new ProfileMapTypeToken(this).getType());
                                    if (map != null) {
                                        Iterator iterator = map.entrySet().iterator();
                                        while (iterator.hasNext()) {
                                            for (ServerEntry serverEntry : (List<ServerEntry>) ((Map.Entry) iterator.next()).getValue()) {
                                                Profile entryProfile = serverEntry.getProfile();
                                                if (entryProfile != null && entryProfile.getId() == main.getId()) {
                                                    entryProfile.setPassword(main.getPassword());
                                                }
                                            }
                                        }
                                    }
                                    try {
                                        com.github.shadowsocks.database.KeyValuePair.Dao dao = PrivateDatabase.Companion.b();
                                        com.github.shadowsocks.database.KeyValuePair pair = new com.github.shadowsocks.database.KeyValuePair(SERVER_CACHE_KEY);
                                        pair.m(new Gson().toJson(map));
                                        dao.a(pair);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    });
                    // The main profile is saved on the calling thread, which can be before the
                    // cache rewrite finishes.
                    try {
                        ProfileManager.INSTANCE.p(main);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only writes a log line.
     */
    @Override
    public void K(long p) {
        Log.i(LOG_TAG, StringDecoder.decode(""));
    }

    /**
     * Switches the status dot, text and speed rows between connected and disconnected;
     * disconnected also zeroes the shown speeds. Connected text is set only when a node is
     * selected; otherwise the previous text stays.
     */
    public void setConnectedUi(boolean connected) {
        if (connected) {
            if (dashboardFragment != null)
                dashboardFragment.setConnectState(true);
            statusDot.setActivated(true);
            if (selectedNode != null)
                connectStatusText.setText(getString(com.lanratix.ss.R.string.connected) + StringDecoder.decode("") + selectedNode.getProfile().getName() + StringDecoder.decode(""));
            downloadLayout.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.VISIBLE);
        } else {
            if (dashboardFragment != null)
                dashboardFragment.setConnectState(false);
            statusDot.setActivated(false);
            connectStatusText.setText(com.lanratix.ss.R.string.not_connect);
            downloadLayout.setVisibility(View.INVISIBLE);
            uploadLayout.setVisibility(View.INVISIBLE);
            downloadSpeedText.setText(String.valueOf(0));
            uploadSpeedText.setText(String.valueOf(0));
        }
    }

    /**
     * Handles four request codes: 110 for VPN permission, 1101 for drop-in payment, 1102 for
     * sign-in and 1103 for the web purchase. Other codes, such as 1000 and 2000 used for the PC
     * and share screens, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110) {
            // Permission denied: the UI returns to disconnected and nothing starts.
            if (resultCode != Activity.RESULT_OK) {
                setConnectedUi(false);
            } else {
                ProfileManager.ExpandedProfile profileHolder = Core.INSTANCE.f();
                if (profileHolder != null && profileHolder.getMain() != null) {
                    Profile profile = profileHolder.getMain();
                    // A plugin name containing a decoded marker, compared in lower case, selects
                    // Clash.
                    if (profile != null && !TextUtils.isEmpty(profile.getPlugin())
                            && profile.getPlugin().toLowerCase().contains(StringDecoder.decode(""))) {
                        // Clash already running means a restart: it is stopped and message 150 is
                        // queued for 60 s. onVpnStopped starts Clash again if the stop report
                        // arrives while the message is still pending.
                        if (ClashRemote.Companion.getInstance().isRunning()) {
                            ProfileUtils.stopClash(Core.INSTANCE.c());
                            getUiHandler().sendEmptyMessageDelayed(150, 60 * 1000);
                        } else {
                            ProfileUtils.startClash(Core.INSTANCE.c());
                        }
                        return;
                    }
                }
                // Otherwise Core: w() when serviceState is null or cannot stop, else t().
                if (serviceState == null || !serviceState.getCanStop()) {
                    Core.INSTANCE.w();
                } else {
                    Core.INSTANCE.t();
                }
            }
        } else if (requestCode == 1101) {
            // Drop-in result. Two payment shapes are accepted, each needing price and product id
            // extras and a saved account; the chosen runnable sends the purchase for verification
            // on a background thread.
            if (resultCode == Activity.RESULT_OK && data != null) {
                com.braintreepayments.api.dropin.a dropInResult = data.getParcelableExtra(
                        StringDecoder.decode(""));
                String price = data.getStringExtra(StringDecoder.decode(""));
                String productId = data.getStringExtra(StringDecoder.decode(""));
                String originalJson = data.getStringExtra(StringDecoder.decode(""));
                c0 googlePaymentMethodNonce = data.getParcelableExtra(StringDecoder.decode(""));
                Runnable runnable;
                // First shape: the nonce and device data come from the drop-in result.
                if (dropInResult != null && dropInResult.c() != null && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(productId)) {
                    final String nonce = dropInResult.b();
                    final String deviceData = dropInResult.c().d();
                    AccountProfile account = Settings.getInstance().getProfile();
                    // Without an account, nothing is sent.
                    if (account == null)
                        return;
                    final String accountId = account.getAccountId();
                    runnable = () -> {
                        PurchaseDetails details = new PurchaseDetails();
                        details.setProductId(productId);
                        details.setPrice(price);
                        details.setAccountId(accountId);
                        details.setDeviceData(deviceData);
                        details.setNonce(nonce);
                        // Verification needs config; a null result leaves the account unchanged.
                        FetchResult cfg = dashboardFragment.getConfig();
                        if (cfg != null) {
                            PurchaseResult purchase = ApiClient.getInstance().verifyPurchase(cfg.getUrl(),
                                    details
                            );
                            // The server result updates expiry, start, ad removal, dedicated flag
                            // and plan together, then the icon.
                            if (purchase != null) {
                                account.setExpireTime(purchase.getExpireTime());
                                account.setStartTime(purchase.getStartTime());
                                account.setRemoveAds(purchase.isVip());
                                account.setDedicatedEnabled(purchase.isDedicated());
                                account.setPlan(purchase.getPlan());
                                Settings.getInstance().setProfile(account);
                                getUiHandler().post(() -> {
                                    removeAdImage.setActivated(account.isRemoveAds());
                                });
                            }
                        }
                    };
                } else if (googlePaymentMethodNonce != null && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(productId)) {
                    AccountProfile account = Settings.getInstance().getProfile();
                    if (account == null)
                        return;
                    final String accountId = account.getAccountId();
                    runnable = () -> {
                        PurchaseDetails details = new PurchaseDetails();
                        details.setProductId(productId);
                        details.setPrice(price);
                        details.setAccountId(accountId);
                        details.setDeviceData(googlePaymentMethodNonce.d());
                        // Second shape: device data comes from the nonce object, and the original
                        // JSON extra is sent as the nonce.
                        details.setNonce(originalJson);
                        FetchResult cfg = dashboardFragment.getConfig();
                        if (cfg != null) {
                            PurchaseResult purchase = ApiClient.getInstance().verifyPurchase(cfg.getUrl(),
                                    details
                            );
                            if (purchase != null) {
                                account.setExpireTime(purchase.getExpireTime());
                                account.setStartTime(purchase.getStartTime());
                                account.setRemoveAds(purchase.isVip());
                                account.setDedicatedEnabled(purchase.isDedicated());
                                account.setPlan(purchase.getPlan());
                                Settings.getInstance().setProfile(account);
                                getUiHandler().post(() -> {
                                    removeAdImage.setActivated(account.isRemoveAds());
                                });
                            }
                        }
                    };
                } else
                    return;
                AppExecutors.getInstance().getExecutor().background().execute(runnable);
            }
        } else if (requestCode == 1102) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // Sign-in result: the subscription for the selected profile name is queried and only
            // the icon is updated.
            String profileId = Settings.getInstance().getSelectedProfileName();
            if (TextUtils.isEmpty(profileId)) {
                return;
            }
            AppExecutors.getInstance().getExecutor().background().execute(() -> {
                PurchaseResult purchase = ApiClient.getInstance().querySubscription(Settings.getInstance().getRoutes(), profileId);
                if (purchase != null) {
                    getUiHandler().post(() -> {
                        removeAdImage.setActivated(purchase.isVip());
                    });
                }
            });
        } else if (requestCode == 1103) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }
            data.getStringExtra(StringDecoder.decode(""));
            final String orderJson = data.getStringExtra(StringDecoder.decode(""));
            AppExecutors.getInstance().getExecutor().background().execute(() -> {
                try {
                    // The order JSON is stored as received. When its operation field matches a
                    // decoded value, the cached status is marked premium and the icon turns on;
                    // parse errors are logged.
                    JsonObject jsonObj = new Gson().fromJson(orderJson, JsonObject.class);
                    Settings.getInstance().saveOrderData(jsonObj.toString());
                    String operation = jsonObj.get(StringDecoder.decode("")).getAsString();
                    if (StringDecoder.decode("").equalsIgnoreCase(operation)) {
                        final UserStatus account = Settings.getInstance().getSelectedRules();
                        if (account != null) {
                            account.setPremium(StringDecoder.decode(""));
                            account.setIsPremium(true);
                            Settings.getInstance().setSelectedRules(account);
                        }
                        getUiHandler().post(() -> {
                            removeAdImage.setActivated(true);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Needs both a context and an activity; without them nothing below runs. It registers
     * statusReceiver, clears autostart, binds vpnConnection, sets up billing and adds the Clash
     * observer, in that order.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (getContext() != null && activity != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectFragment.ACTION_NODES_UPDATED);
            filter.addAction(ConnectFragment.ACTION_SERVICE_RESTART);
            filter.addAction(StringDecoder.decode(""));
            filter.addAction(ConnectFragment.ACTION_SERVICE_STATE);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(statusReceiver, filter);

            // Autostart starts false at each creation; connect reports set it true again.
            Settings.getInstance().setAutoStartEnabled(false);

            analytics = Analytics.getInstance();
            vpnConnection.b(getContext(), this);
            try {
                // Setup errors are logged and can leave billingClient null, which onPause and
                // onResume check before use.
                billingClient = new BillingManager(activity);
                billingClient.init(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // Availability is set before the response code is checked.
                        billingAvailable = true;
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            final String productIdToQuery = StringDecoder.decode("");
                            Bundle params = new Bundle();
                            params.putString(StringDecoder.decode("")
                                    , StringDecoder.decode(""));
                            Analytics.getInstance().logEventWithParams(StringDecoder.decode("")
                                    , params);
                            // A null result ends setup after an analytics event.
                            HashSet<Purchase> purchases = billingClient.queryPurchases();
                            if (purchases == null) {
                                params = new Bundle();
                                params.putString(StringDecoder.decode("")
                                        , StringDecoder.decode(""));
                                Analytics.getInstance().logEventWithParams(StringDecoder.decode("")
                                        , params);
                                return;
                            }
                            params = new Bundle();
                            params.putString(StringDecoder.decode("")
                                    , StringDecoder.decode("")
                                            + purchases.size());
                            Analytics.getInstance().logEventWithParams(StringDecoder.decode("")
                                    , params);
                            List<PurchaseDetail> records = new ArrayList<>();
                            for (Purchase purchase : purchases) {
                                List<String> itemIds = purchase.getSkus();
                                boolean matched = false;
                                // A purchase matches when any of its SKUs equals the product id,
                                // ignoring case.
                                for (String itemId : itemIds) {
                                    if (itemId.equalsIgnoreCase(productIdToQuery)) {
                                        matched = true;
                                    }
                                }
                                // Matched and PURCHASED turns the setting and icon on and keeps
                                // the purchase; matched in any other state turns them off.
                                if (matched
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    Settings.getInstance().setIpv6Enabled(true);
                                    getUiHandler().post(() -> {
                                        removeAdImage.setActivated(true);
                                    });
                                    ConnectFragment.this.purchase = purchase;
                                } else if (matched) {
                                    Settings.getInstance().setIpv6Enabled(false);
                                    getUiHandler().post(() -> {
                                        removeAdImage.setActivated(false);
                                    });
                                }
                                // Each purchase, matched or not, is recorded for the server report
                                // and acknowledged with no result listener.
                                PurchaseDetail pr = new PurchaseDetail();
                                pr.setType(StringDecoder.decode(""));
                                pr.setGooglePayOriginal(purchase);
                                Log.i(StringDecoder.decode("")
                                        , StringDecoder.decode("")
                                                + pr.getGooglePayResponse().toString().hashCode());
                                records.add(pr);
                                try {
                                    AcknowledgePurchaseParams.Builder builder =
                                            AcknowledgePurchaseParams.newBuilder();
                                    builder.setPurchaseToken(purchase.getPurchaseToken());
                                    AcknowledgePurchaseParams p = builder.build();
                                    billingClient.acknowledge(p, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The report runs off the UI thread; purchases whose server result
                            // matches the decoded type and action values are consumed.
                            if (records.size() > 0) {
                                AppExecutors.getInstance().getExecutor().background().execute(() -> {
                                    List<SpeedResult> results = ApiClient.getInstance().reportPurchases(Settings.getInstance().getRoutes()
                                            , records);
                                    if (results != null) {
                                        for (SpeedResult result : results) {
                                            try {
                                                if (StringDecoder.decode("").equalsIgnoreCase(result.getPurchase().getType())
                                                        && StringDecoder.decode("").equalsIgnoreCase(result.getAction())) {
                                                    billingClient.consume(result.getPurchase().getGooglePayOriginal().getPurchaseToken());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                            // No purchases: the setting turns off, and the icon follows
                            // Settings.needsUpdate().
                            if (purchases.size() == 0) {
                                Settings.getInstance().setIpv6Enabled(false);
                                getUiHandler().post(() -> {
                                    removeAdImage.setActivated(Settings.getInstance().needsUpdate());
                                });
                            }
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        billingAvailable = false;
                    }
                }, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult
                            , List<SkuDetails> list) {
                        // Product details arrived: the billing flow starts with the first entry;
                        // an empty or null list shows a toast that this payment is not supported.
                        if (list != null && list.size() > 0)
                            billingClient.launchBillingFlow(activity, list.get(0), "");
                        else
                            getUiHandler().post(() -> {
                                Context ctx = getContext();
                                if (ctx != null) {
                                    Toast.makeText(ctx, com.lanratix.ss.R.string.device_not_support_gpay, Toast.LENGTH_LONG).show();
                                }
                            });
                    }
                }, new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult,
                                                   @Nullable List<Purchase> purchases) {
                        int responseCode = billingResult.getResponseCode();
                        // OK: setting and icon turn on, the first purchase is kept and every
                        // purchase is acknowledged.
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            Settings.getInstance().setIpv6Enabled(true);
                            getUiHandler().post(() -> {
                                removeAdImage.setActivated(true);
                            });
                            if (purchases != null && purchases.size() > 0) {
                                purchase = purchases.get(0);
                                for (Purchase p : purchases) {
                                    try {
                                        AcknowledgePurchaseParams.Builder builder =
                                                AcknowledgePurchaseParams.newBuilder();
                                        builder.setPurchaseToken(p.getPurchaseToken());
                                        AcknowledgePurchaseParams params = builder.build();
                                        billingClient.acknowledge(params, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Settings.getInstance().setIpv6Enabled(true);
                            getUiHandler().post(() -> {
                                removeAdImage.setActivated(true);
                            });
                            if (purchases != null && purchases.size() > 0) {
                                purchase = purchases.get(0);
                            }

                        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                            // Disconnected: availability turns off and a reconnect is requested.
                            billingAvailable = false;
                            billingClient.reconnect();
                        } else {
                            Log.i(StringDecoder.decode(""), billingResult.getDebugMessage());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            ClashRemote.Companion.getInstance().addObserver(clashObserver);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.lanratix.ss.R.layout.fragment_connect_v2, container, false);
    }

    @Override
    public void onDestroy() {
        ClashRemote.Companion.getInstance().removeObserver(clashObserver);
        // a profile change after onPause may have started the polling again
        stopPolling();
        // The vpnConnection calls and the receiver unregister need a context; without one they are
        // skipped.
        Context ctx = getContext();
        if (ctx != null) {
            try {
                vpnConnection.e(0L);
                vpnConnection.c(ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(statusReceiver);
        }

        super.onDestroy();
    }

    /**
     * Marks the fragment paused, starts the watcher service when a connection is up and the config
     * allows it, then pauses billing, stops polling and calls vpnConnection.e(0L).
     */
    @Override
    public void onPause() {
        paused = true;
        boolean shutdownWatcher = false;

        FetchResult cfg = config;

        Context ctx = getContext();

        if (cfg != null) {
            shutdownWatcher = cfg.isShutdownWatcher();
        }

        // The watcher starts when the Core state is Connected or Clash runs, unless
        // shutdownWatcher is set.
        if (ctx != null && !shutdownWatcher && (serviceState == com.github.shadowsocks.bg.g_2.Connected
                || ClashRemote.Companion.getInstance().isRunning())) {
            Intent intent = WatcherService.newStartIntent(getContext());
            try {
                ctx.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (billingClient != null) {
            billingClient.pause();
        }
        stopPolling();
        try {
            vpnConnection.e(0L);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Clears paused, reports visibility, refreshes the notification manager, resumes billing, and
     * restarts polling with a zeroed stats display when Clash runs.
     */
    @Override
    public void onResume() {
        paused = false;
        super.onResume();
        // Runs on every resume, so the subscription query and, while no notice is open, the notice
        // fetch repeat each time.
        onVisibilityChanged(true);

        Context ctx = getContext();

        if (ctx != null) {
            notificationManager = (NotificationManager) ctx.getSystemService(StringDecoder.decode(""));
        }
        if (billingClient != null) {
            billingClient.resume();
        }
        if (ClashRemote.Companion.getInstance().isRunning()) {
            // An empty stats object shows the connected state before the first poll arrives.
            updateTrafficUi(new com.github.shadowsocks.e.d_2());
            startPolling();
        }
        try {
            vpnConnection.e(500L);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Binds views, wires the settings, share, tips, PC link and remove-ads entries, adds the
     * server chooser and the bottom sheet, and sizes the chooser once after the first layout.
     * Without an activity it returns early and every view field stays null.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        if (activity == null)
            return;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        startText = view.findViewById(com.lanratix.ss.R.id.tv_start);
        networkStatesText = view.findViewById(com.lanratix.ss.R.id.tv_network_states);
        testNetworkText = view.findViewById(com.lanratix.ss.R.id.tv_test_network);
        nodeText = view.findViewById(com.lanratix.ss.R.id.tv_node);
        nodeNameText = view.findViewById(com.lanratix.ss.R.id.tv_stub1);
        statusDot = view.findViewById(com.lanratix.ss.R.id.iv_dot);
        connectStatusText = view.findViewById(com.lanratix.ss.R.id.tv_connect_status);
        uploadLayout = view.findViewById(com.lanratix.ss.R.id.ll_upload);
        downloadLayout = view.findViewById(com.lanratix.ss.R.id.ll_download);
        uploadSpeedText = view.findViewById(com.lanratix.ss.R.id.tv_upload_speed);
        downloadSpeedText = view.findViewById(com.lanratix.ss.R.id.tv_download_speed);
        downloadUnitText = view.findViewById(com.lanratix.ss.R.id.tv_download_unit);
        uploadUnitText = view.findViewById(com.lanratix.ss.R.id.tv_upload_unit);
        settingsLayout = view.findViewById(com.lanratix.ss.R.id.fl_setting);
        pcLayout = view.findViewById(com.lanratix.ss.R.id.fl_pc);
        removeAdLayout = view.findViewById(com.lanratix.ss.R.id.fl_remove_ad);
        shareLayout = view.findViewById(com.lanratix.ss.R.id.fl_share_to_friends);
        removeAdImage = view.findViewById(com.lanratix.ss.R.id.iv_remove_ad);
        tipsImage = view.findViewById(com.lanratix.ss.R.id.iv_tips);
        connectingLayout = view.findViewById(com.lanratix.ss.R.id.ll_connecting);
        retryButton = view.findViewById(com.lanratix.ss.R.id.btn_retry);
        testingMsgText = view.findViewById(com.lanratix.ss.R.id.tv_testing_msg);
        settingsLayout.setOnClickListener(v -> {
            Context ctx = getContext();
            if (ctx != null && !isDetached()) {
                String title = getString(com.lanratix.ss.R.string.settings);
                UserStatus info = Settings.getInstance().getSelectedRules();
                // The settings title gets the device id and email when a device id is known; a
                // missing email becomes empty.
                if (info != null && !TextUtils.isEmpty(info.getDeviceId())) {
                    String email = info.getEmail();
                    if (TextUtils.isEmpty(email)) {
                        email = "";
                    }
                    title = title + String.format(StringDecoder.decode(""), info.getDeviceId(), email);
                }
                Intent intent = ActionBarFragmentActivity.createIntent(ctx
                        , SettingsFragment.class
                        , null
                        , title
                        , SimpleActionBarFragmentActivity.class);
                startActivity(intent);
            }

        });
        shareLayout.setOnClickListener(v -> {
            analytics.logEvent(StringDecoder.decode(""));
            String defaultContent = String.format(StringDecoder.decode("")
                    , getString(com.lanratix.ss.R.string.app_name)
                    , StringDecoder.decode("")
                    , StringDecoder.decode(""));
            try {
                // When a decoded package is not enabled and the config shares by link, the text
                // becomes the app name plus the app URL.
                boolean installed = IntentUtils.isEnabled(v.getContext(), StringDecoder.decode(""));
                FetchResult cfg = Settings.getInstance().getCurrentProfile();
                if (!installed && cfg != null && cfg.isShareByLink())
                    defaultContent = getResources().getString(com.lanratix.ss.R.string.app_name) + StringDecoder.decode("") + cfg.getAppUrl();
                Intent shareIntent = IntentUtils.createShareIntent(getString(com.lanratix.ss.R.string.share) + getResources().getString(com.lanratix.ss.R.string.app_name)
                        , defaultContent);
                if (shareIntent != null)
                    startActivityForResult(shareIntent, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        tipsImage.setOnClickListener(v -> {
            openFeaturePage();
        });
        pcLayout.setOnClickListener(
                v -> {
                    if (isDetached()) {
                        return;
                    }
                    startActivityForResult(ImmersiveFragmentActivity.createIntent(v.getContext()
                            , PcLinkFragment.class
                            , null
                            , SimpleImmersiveFragmentActivity.class), 1000);
                }
        );
        // Flags.enabled decides whether the remove-ads entry shows at all; onVisibilityChanged
        // later sets its visibility from isServiceStarted.
        if (Flags.enabled) {
            removeAdLayout.setVisibility(View.VISIBLE);
            removeAdLayout.setOnClickListener(v -> {
                Context ctx = v.getContext();
                showRemoveAdsDialog(ctx);

            });
        } else {
            removeAdLayout.setVisibility(View.GONE);
        }
        // The dashboard is created before the sheet setup and the layout listener that use it.
        initDashboardFragment(view);
        initBottomSheet(view);

        // Runs once after the first layout: content height is the view height minus the toolbar
        // bottom, its parent's Y plus its height. Example: a 2000 px view with the parent at 60
        // and a 140 px toolbar gives 1800. A missing toolbar throws inside the try and leaves the
        // full height.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Toolbar toolbar = v.findViewById(com.lanratix.ss.R.id.toolbar);
                if (dashboardFragment != null) {
                    int total = v.getHeight();
                    int deviation = 0;
                    try {
                        deviation = (int) (((View) toolbar.getParent()).getY() + toolbar.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    total = total - deviation;
                    dashboardFragment.setContentHeight(total);
                }
                v.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * On becoming visible: updates remove-ads visibility and icon, fetches the notice setting
     * while no notice is open, and refreshes the subscription when a profile name is selected.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            removeAdLayout.setVisibility(Settings.getInstance().isServiceStarted() ? View.VISIBLE : View.GONE);
            removeAdImage.setActivated(Settings.getInstance().needsUpdate());
            if (noticeDialog == null) {
                AppExecutors.getInstance().getExecutor().background().execute(() -> {
                    Setting setting = ApiClient.getInstance().fetchSetting(Settings.getInstance().getRoutes());
                    if (setting != null) {
                        Settings.getInstance().setRules(setting);
                        Log.i(LOG_TAG, StringDecoder.decode("") + setting.toString().hashCode());
                    }
                    // A notice shows only with both a title and a message; an older dialog is
                    // dismissed first.
                    if (setting != null && !TextUtils.isEmpty(setting.getTitle()) && !TextUtils.isEmpty(setting.getMessage()))
                        getUiHandler().post(() -> {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                if (noticeDialog != null) {
                                    noticeDialog.dismiss();
                                    noticeDialog = null;
                                }
                                noticeDialog = DialogHelper.createNoticeDialog(activity, setting.getTitle(), setting.getMessage());
                                noticeDialog.setOnDismissListener(di -> {
                                    noticeDialog = null;
                                });
                                noticeDialog.show();
                            }
                        });
                });
            }
            // The subscription refresh updates the account only if one is stored, but always
            // stores the state.
            String subId = Settings.getInstance().getSelectedProfileName();
            if (!TextUtils.isEmpty(subId)) {
                AppExecutors.getInstance().getExecutor().background().execute(() -> {
                    PurchaseResult purchase = ApiClient.getInstance().querySubscription(Settings.getInstance().getRoutes(), subId);
                    if (purchase != null) {
                        AccountProfile account = Settings.getInstance().getProfile();
                        if (account != null) {
                            account.setExpireTime(purchase.getExpireTime());
                            account.setStartTime(purchase.getStartTime());
                            account.setRemoveAds(purchase.isVip());
                            account.setDedicatedEnabled(purchase.isDedicated());
                            account.setPlan(purchase.getPlan());
                            Settings.getInstance().setProfile(account);
                        }
                        Settings.getInstance().setSubscriptionState(purchase.getState());
                    }
                });
            }
        }
    }

    /**
     * Calls setupBottomSheet, then collapses the sheet and makes it not hideable, replacing the
     * canDismissSheet value that setupBottomSheet applied.
     */
    private void initBottomSheet(View view) {
        final FrameLayout bottomSheet = view.findViewById(com.lanratix.ss.R.id.design_bottom_sheet);
        setupBottomSheet(view);
        if (bottomSheet != null) {
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setHideable(false);
        }
    }

    /**
     * commitAllowingStateLoss lets the transaction go ahead even after state was saved, at the
     * cost that it may be lost on restore.
     */
    private void initDashboardFragment(View view) {
        dashboardFragment = new ServerChooseFragment();
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().replace(com.lanratix.ss.R.id.design_bottom_sheet
                        , dashboardFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Attaches the sheet callback, sets hideable from canDismissSheet, offers a dismiss action to
     * accessibility services while canDismissSheet is true, and consumes every touch on the sheet.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupBottomSheet(@NonNull View view) {
        CoordinatorLayout coordinator = view.findViewById(com.lanratix.ss.R.id.coordinator);
        final FrameLayout bottomSheet = coordinator.findViewById(com.lanratix.ss.R.id.design_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.addBottomSheetCallback(sheetCallback);
        bottomSheetBehavior.setHideable(canDismissSheet);
        ViewCompat.setAccessibilityDelegate(
                bottomSheet,
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        if (canDismissSheet) {
                            info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                            info.setDismissable(true);
                        } else {
                            info.setDismissable(false);
                        }
                    }

                    @Override
                    public boolean performAccessibilityAction(View child, int action, Bundle args) {
                        // A dismiss request is reported as handled without changing the sheet
                        // state.
                        if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && canDismissSheet) {
                            return true;
                        }
                        return super.performAccessibilityAction(child, action, args);
                    }
                });
        bottomSheet.setOnTouchListener(
                (v, event) -> {
                    // Consume the event and prevent it from falling through
                    return true;
                });

    }

    /**
     * Callback whose handlers are empty.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(@NonNull View arg0, float arg1) {

                }

                @Override
                public void onStateChanged(@NonNull View arg0, int arg1) {
                }
            };

    /**
     * Shows the connected state and current speeds. It sets autostart and the dashboard's
     * connected flag, then fills the status text with the running profile name: asynchronously
     * from the Clash service when Clash runs, else from Core's main profile. Speeds are formatted
     * by SpeedFormatter from stats.e() for upload and stats.c() for download.
     */
    public void updateTrafficUi(com.github.shadowsocks.e.d_2 stats) {
        if (stats == null) return;
        Context ctx = getContext();
        if (ctx == null || isDetached()) {
            return;
        }
        if (!Settings.getInstance().isAutoStartEnabled())
            Settings.getInstance().setAutoStartEnabled(true);
        if (dashboardFragment != null)
            dashboardFragment.setConnectState(true);
        statusDot.setActivated(true);
        if (ClashRemote.Companion.getInstance().isRunning()) {
            AsyncUtils.runIoTask(Dispatchers.getIO(), new Function2<ClashService, Continuation, Object>() {
                @Override
                public Object invoke(ClashService clashService, Continuation continuation) {
                    if (clashService != null) {
                        // The name arrives in a continuation; the text is set on the UI thread and
                        // only while a context exists.
                        clashService.getRunningProfile(new Continuation<ProfileItem>() {
                            @NonNull
                            @Override
                            public CoroutineContext getContext() {
                                return Dispatchers.getIO();
                            }

                            @Override
                            public void resumeWith(@NonNull Object o) {
                                getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Context ctx = ConnectFragment.this.getContext();
                                        if (ctx == null) {
                                            return;
                                        }

                                        // Without a profile name, the plain connected text is
                                        // used.
                                        if (o instanceof ProfileItem) {
                                            String filterName = ((ProfileItem) o).getName();
                                            if (!TextUtils.isEmpty(filterName)) {
                                                connectStatusText.setText(ctx.getString(com.lanratix.ss.R.string.connected) + StringDecoder.decode("") + filterName + StringDecoder.decode(""));
                                                return;
                                            }
                                        }
                                        connectStatusText.setText(com.lanratix.ss.R.string.connected);
                                    }
                                });
                            }
                        });
                    }
                    return null;
                }
            }, new Continuation<Object>() {
                @NonNull
                @Override
                public CoroutineContext getContext() {
                    return Dispatchers.getIO();
                }

                @Override
                public void resumeWith(@NonNull Object o) {

                }
            });
        } else {
            if (Core.INSTANCE.f() != null && !TextUtils.isEmpty(Core.INSTANCE.f().getMain().getName())) {
                connectStatusText.setText(getString(com.lanratix.ss.R.string.connected) + StringDecoder.decode("") + Core.INSTANCE.f().getMain().getName() + StringDecoder.decode(""));
            } else {
                connectStatusText.setText(com.lanratix.ss.R.string.connected);
            }
        }

        downloadLayout.setVisibility(View.VISIBLE);
        uploadLayout.setVisibility(View.VISIBLE);

        SpeedFormatter.Formatted uploadFormatted = SpeedFormatter.format(stats.e());
        SpeedFormatter.Formatted downloadFormatted = SpeedFormatter.format(stats.c());

        downloadSpeedText.setText(downloadFormatted.value);
        downloadUnitText.setText(downloadFormatted.unit);
        uploadSpeedText.setText(uploadFormatted.value);
        uploadUnitText.setText(uploadFormatted.unit);
    }

    /**
     * Stats report for the Core engine: sets trafficExceeded when d() exceeds the minimum, tracks
     * the peak from c(), refreshes the UI at most every 1500 ms, and reports traffic once per
     * connection while Connected.
     */
    @Override
    public void G(long elapsed, com.github.shadowsocks.e.d_2 stats) {
        lastStats = stats;
        FetchResult cfg = dashboardFragment.getConfig();

        long minTrafficTransfer = cfg != null ? cfg.getMinTrafficTransfer() : 0L;
        if (stats.d() > minTrafficTransfer) {
            trafficExceeded = true;
        }
        if (peakTraffic < stats.c()) {
            peakTraffic = stats.c();
        }
        if (System.currentTimeMillis() - lastStatsTime >= 1500) {
            lastStatsTime = System.currentTimeMillis();
            if (getView() != null && getContext() != null && !isDetached()) {
                updateTrafficUi(lastStats);
            }
        }
        if (serviceState != null && serviceState == com.github.shadowsocks.bg.g_2.Connected
                && stats.c() > 0 && isTrafficMonitoring()) {
            Settings.getInstance().reportTraffic(getContext());
            setTrafficMonitoring(false);
        }
    }

    /**
     * Opens sign-in with code 1102 when the config enables it; otherwise a toast says the feature
     * is unavailable, or to try later when there is no config.
     */
    private void openFeaturePage() {
        FetchResult cfg = Settings.getInstance().getCurrentProfile();
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        if (cfg != null && cfg.isFireLogin()) {
            Intent intent = BaseFragmentActivity.createIntent(ctx, SignInFragment.class, null, SimpleActionBarFragmentActivity.class);
            startActivityForResult(intent, 1102);
        } else {
            Toast.makeText(ctx, cfg != null ? com.lanratix.ss.R.string.feature_not_available
                    : com.lanratix.ss.R.string.request_data_try_later, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requires a config that shows in-app billing. Users flagged by needsUpdate get a dialog whose
     * OK opens the web purchase. Others get a pay dialog that shows a payment-method sheet when
     * Flags.defaultEnabled is set, else queries the product through billing, else reports that the
     * service is not connected.
     */
    public void showRemoveAdsDialog(Context ctx) {
        FetchResult cfg = Settings.getInstance().getCurrentProfile();
        if (cfg == null || !cfg.isShowInAppBilling()) {
            Toast.makeText(ctx, cfg != null ? com.lanratix.ss.R.string.feature_not_available : com.lanratix.ss.R.string.request_data_try_later, Toast.LENGTH_LONG).show();
            return;
        }
        if (Settings.getInstance().needsUpdate()) {
            Toast.makeText(ctx, com.lanratix.ss.R.string.remove_ads, Toast.LENGTH_LONG).show();
            new AlertDialog.Builder(ctx).setTitle(com.lanratix.ss.R.string.remove_ads).setMessage(com.lanratix.ss.R.string.already_got_premium)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        startPurchase(cfg, ctx);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    })
                    .setCancelable(true).show();
        } else {
            new AlertDialog.Builder(ctx)
                    .setTitle(com.lanratix.ss.R.string.remove_ads)
                    .setMessage(com.lanratix.ss.R.string.pay_to_remove_inapp_ads)
                    .setPositiveButton(com.lanratix.ss.R.string.pay, (dialog, which) -> {
                        String tag = StringDecoder.decode("");
                        // Any earlier sheet with the same tag is dismissed before a new one is
                        // shown.
                        if (Flags.defaultEnabled) {
                            Fragment oldFragment = getChildFragmentManager().findFragmentByTag(tag);
                            if (oldFragment instanceof BottomSheet) {
                                ((BottomSheet) oldFragment).dismiss();
                            }

                            BottomSheet fragment = new BottomSheet();
                            fragment.show(getChildFragmentManager(), tag);
                            // Posted so that the dialog exists after show(); the dismiss listener
                            // is attached only when the dialog is a BillingMethodDialog.
                            new Handler().post(
                                    () -> {
                                        Dialog dialog1 = fragment.getDialog();
                                        if (dialog1 instanceof BillingMethodDialog) {
                                            dialog1.setOnDismissListener(new DialogDismissListener(this, dialog1, ctx, cfg, fragment));
                                        }
                                    }
                            );
                        } else if (billingAvailable) {
                            // Queries one decoded product id, and the details go to
                            // billingClient's own listener.
                            String productIdToQuery = StringDecoder.decode("");
                            List<String> skuList = Arrays.asList(productIdToQuery);
                            billingClient.querySkuDetails(
                                    StringDecoder.decode("")
                                    , skuList
                                    , billingClient.getSkuDetailsListener());
                        } else if (ctx != null && !isDetached()) {
                            Toast.makeText(ctx, com.lanratix.ss.R.string.google_service_not_connected, Toast.LENGTH_LONG).show();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    })
                    .create().show();
        }
    }
}
