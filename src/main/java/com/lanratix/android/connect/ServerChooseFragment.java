package com.lanratix.android.connect;

import android.app.Activity;
import android.app.nt.NtED;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.VpnService;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.componentes.activity.ActionBarFragmentActivity;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.android.task.AppExecutors;
import com.lanratix.android.service.TaskService;
import com.lanratix.ss.R;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.KeyValuePair;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import app.common.ui.fragment.BaseFragment;
import app.diagnostics.IntentUtils;
import app.common.utils.task.TaskRunner;
import app.core.ads.AdIds;
import ads.mediation.RemoteConfig;
import app.settings.Settings;
import app.settings.StringDecoder;
import app.network.ApiClient;
import app.fetch.AdUtils;
import app.config.FetchResult;
import app.config.ServerEntry;
import app.settings2.ProfileUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerChooseFragment extends BaseFragment {

    private static final String TAG = StringDecoder.decode("");
    public static final String ACTION_SERVER_SELECTED = StringDecoder.decode("");
    private List<Map.Entry<String, List<ServerEntry>>> groups = new ArrayList<>();
    private Map<Long, String> nameById = new LinkedHashMap<>();
    private RecyclerView serverList;
    private ProgressBar progressBar;
    private UnifiedBannerView bannerView;
    private ServerEntry pendingServer;
    private boolean keepOpen = false;
    private LinearLayout headerLayout;
    private Button connectButton;
    private ContentLoadingProgressBar connectProgress;
    private BottomSheetBehavior bottomSheetBehavior;
    private long lastConnectTime;
    private ServerEntry selectedServer;
    private List<Profile> profiles;
    volatile FetchResult config;
    // set for the load that a config fetched during the list's load starts again: that load starts no other
    private boolean reloadForConfig = false;
    private boolean useAltIcon = false;

    static {
        new ServerChooseFragment();
    }

    private Profile findMatchingNode(List<Profile> profiles, Profile entry) {
        for (Profile p : profiles) {
            if (p.getId() == entry.getId()) {
                return p;
            }
        }
        return null;
    }

    private AlertDialog updateDialog;

    private void loadBanner(View view) {
        Context context = getContext();
        Activity activity = getActivity();
        if (context == null || activity == null || view == null) {
            return;
        }
        FrameLayout frameLayout = view.findViewById(R.id.fl_banner);
        if (frameLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        Settings settings = Settings.getInstance();
        if (settings.needsUpdate()) {
            return;
        }
        if (TextUtils.isEmpty(AdIds.tencentBannerId) == false && AdUtils.isTunnelInterfaceUp() == false) {
            // the banner of an earlier resume that failed to load goes before its replacement
            if (bannerView != null) bannerView.destroy();
            bannerView = new UnifiedBannerView(activity, AdIds.tencentBannerId, new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    frameLayout.setVisibility(View.GONE);
                }

                @Override
                public void onADReceive() {
                    frameLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADClosed() {
                    frameLayout.setVisibility(View.GONE);
                }

                @Override
                public void onADClicked() {
                }

                @Override
                public void onADLeftApplication() {
                }
            });
            bannerView.loadAD();

            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            int width = point.x;
            int height = Math.round(width / 6.4f);

            frameLayout.removeAllViews();
            frameLayout.addView(bannerView, new FrameLayout.LayoutParams(width, height));
        } else if (TextUtils.isEmpty(AdIds.admobBannerId) == false) {
            AdView mAdView = new AdView(context);
            mAdView.setAdUnitId(AdIds.admobBannerId);

            AdRequest adRequest = new AdRequest.Builder().build();
            Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;
            float adWidthPixels = outMetrics.widthPixels;

            int adWidth = (int) (adWidthPixels / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
            mAdView.setAdSize(adSize);
            frameLayout.removeAllViews();
            frameLayout.addView(mAdView);
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    frameLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    frameLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                }
            });
            mAdView.loadAd(adRequest);
        }
    }

    //检查更新
    private void checkUpdate() {
        AppExecutors.getInstance().getExecutor().background().execute(() -> {
            FetchResult current = config;
            if (current != null) {
                if (current.isForceUpdate()) {
                    if (current.getNewestVersion() <= 139) {
                        return;
                    }
                    getUiHandler().post(() -> {
                        Context context = getContext();
                        if (context != null && updateDialog == null) {
                            updateDialog = new AlertDialog.Builder(getContext()).setTitle(R.string.need_update)
                                    .setMessage(current.getUpdateMessage())
                                    .setPositiveButton(R.string.update, (dialog, which) -> {
                                        try {
                                            dialog.dismiss();
                                            IntentUtils.openMarket(context, StringDecoder.decode(""), StringDecoder.decode(""));
                                        } catch (Exception e) {
                                            Toast.makeText(getContext(), StringDecoder.decode(""), Toast.LENGTH_LONG).show();
                                            try {
                                                IntentUtils.openUrl(context, current.getAppUrl());
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                    }).setCancelable(false)
                                    .setOnDismissListener(dialog -> updateDialog = null).create();
                            updateDialog.show();
                        }
                    });
                } else {
                    if (current.getNewestVersion() <= 139) {
                        return;
                    }
                    getUiHandler().post(() -> {
                        Context context = getContext();
                        if (context != null && updateDialog == null) {
                            updateDialog = new AlertDialog.Builder(getContext()).setTitle(R.string.need_update)
                                    .setMessage(current.getUpdateMessage())
                                    .setPositiveButton(R.string.update, (dialog, which) -> {
                                        try {
                                            dialog.dismiss();
                                            IntentUtils.openMarket(context, StringDecoder.decode(""), StringDecoder.decode(""));
                                        } catch (Exception e) {
                                            Toast.makeText(getContext(), StringDecoder.decode(""), Toast.LENGTH_LONG).show();
                                            try {
                                                IntentUtils.openUrl(context, current.getAppUrl());
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                    }).setCancelable(true)
                                    .setOnDismissListener(dialog -> updateDialog = null).create();
                            updateDialog.show();
                        }
                    });
                }
            }
        });
    }


    //刷新分组
    private void updateGroups(Map<String, List<ServerEntry>> groups, boolean randomized, boolean local) {
        try {
            if (groups == null) {
                getView();
            } else {
                Set<Map.Entry<String, List<ServerEntry>>> nodes = groups.entrySet();
                this.groups.clear();
                this.groups.addAll(nodes);
                if (nodes.size() > 0) {
                    for (Map.Entry<String, List<ServerEntry>> entry : nodes) {
                        List<Profile> profiles = ProfileManager.INSTANCE.j();
                        List<ServerEntry> removeGroups = new ArrayList<>();
                        if (profiles != null) {
                            for (ServerEntry e : entry.getValue()) {
                                Profile p = e.getProfile();
                                Profile existNode = findMatchingNode(profiles, p);
                                if (existNode == null) {
                                    try {
                                        PrivateDatabase.Companion.c().b(e.getProfile());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        try {
                                            ProfileManager.INSTANCE.p(p);
                                        } catch (Exception ex2) {
                                            ex2.printStackTrace();
                                        }
                                    }
                                } else {
                                    long rx = existNode.getRx();
                                    long tx = existNode.getTx();
                                    p.setRx(rx);
                                    p.setTx(tx);
                                    p.setIndividual(existNode.getIndividual());
                                    p.setBypass(existNode.getBypass());
                                    p.setProxyApps(existNode.getProxyApps());
                                    p.setRoute(existNode.getRoute());
                                    ProfileManager.INSTANCE.p(p);
                                }
                            }
                        }

                        for (ServerEntry e : removeGroups) {
                            entry.getValue().remove(e);
                        }

                        if (randomized) {
                            Collections.shuffle(entry.getValue());
                        }
                    }
                    if (!local) {
                        nameById.clear();
                    }
                }
            }

            profiles = ProfileManager.INSTANCE.j();
            serverList.getAdapter().notifyDataSetChanged();
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        }
    }

    public void collapseSheet() {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    public FetchResult getConfig() {
        return config;
    }

    public List<Map.Entry<String, List<ServerEntry>>> getGroups() {
        return groups;
    }

    public boolean isProgressVisible() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    public void setProgressVisible(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void sendStateBroadcast(Context context) {
        Intent intent = new Intent(StringDecoder.decode(""));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendConnectBroadcast(Context context, boolean auto) {
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.putExtra(StringDecoder.decode(""), auto);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendSelectedServer(Context context, ServerEntry serverEntry) {
        if (serverEntry != null) {
            selectedServer = serverEntry;
        }
        Intent intent = new Intent(ACTION_SERVER_SELECTED);
        intent.putExtra(StringDecoder.decode(""), serverEntry);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setConnectState(boolean connect) {
        connectProgress.setVisibility(View.INVISIBLE);
        connectButton.setActivated(connect);
        connectButton.setText(connect ? R.string.disconnect : R.string.connect);
    }

    public void setConnecting(boolean connecting) {
        if (connecting) {
            connectProgress.setVisibility(View.VISIBLE);
            connectButton.setActivated(false);
            connectButton.setText("");
        } else {
            connectProgress.setVisibility(View.INVISIBLE);
            connectButton.setActivated(false);
            connectButton.setText(R.string.connect);
        }
    }

    public void setContentHeight(int height) {
        View view = getView();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (view != null && window != null) {
            int width = window.getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.width = width;
                lp.height = height;
            } else {
                lp = new ViewGroup.LayoutParams(width, height);
            }
            view.setLayoutParams(lp);
        }
    }

    /** A node has been fetched for the connection: the sheet folds down so the connection state shows. */
    public void onNodeReady() {
        collapseSheet();
    }

    /** Shows or hides the notice that the connection's speed is limited. */
    public void showSpeedLimit(boolean show) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.tv_speed_limit).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            ServerEntry entry = data.getParcelableExtra(StringDecoder.decode(""));
            Context context = getContext();

            if (entry == null || context == null) {
                return;
            }

            sendSelectedServer(context, entry);
            Toast.makeText(getContext(), entry.getProfile().getName(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings settings = Settings.getInstance();
        useAltIcon = settings.isNightModeEnabled();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_server_choose, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        headerLayout.removeOnLayoutChangeListener(headerLayoutListener);
        if (TextUtils.isEmpty(AdIds.tencentBannerId) == false) {
            if (bannerView != null) {
                bannerView.destroy();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!keepOpen) {
            setUserVisibleHint(true);
        }
        setKeepOpen(false);
        loadBanner(getView());
    }

    View.OnLayoutChangeListener headerLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (headerLayout.getHeight() > 0) {
                int fabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, v.getResources().getDisplayMetrics());
                bottomSheetBehavior.setPeekHeight(headerLayout.getHeight() + fabHeight);
                headerLayout.removeOnLayoutChangeListener(this);
            }
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getActivity() == null || getActivity().getWindow() == null) {
            return;
        }
        headerLayout = view.findViewById(R.id.ll_header);
        serverList = view.findViewById(R.id.rv_list);
        progressBar = view.findViewById(R.id.progress_bar);
        connectButton = view.findViewById(R.id.btn_connect);
        connectProgress = view.findViewById(R.id.pb_button_connect);
        View bottomSheet = view.getRootView().findViewById(R.id.design_bottom_sheet);
        int width = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int height = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight() + IntentUtils.getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
        } else {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        view.setLayoutParams(lp);
        if (bottomSheet != null) {
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setHideable(false);
        }

        headerLayout.addOnLayoutChangeListener(headerLayoutListener);
        serverList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        serverList.setAdapter(new ServerAdapter());
        serverList.setPadding(
                serverList.getPaddingLeft(),
                serverList.getPaddingTop(),
                serverList.getPaddingRight(),
                serverList.getPaddingBottom() + (Settings.getInstance().isNavigationBarShown() ? Settings.getInstance().getNavigationBarHeight() : 0));

        connectButton.setOnClickListener(v -> {
            Intent intent = VpnService.prepare(v.getContext());
            if (intent != null) {
                startActivity(intent);
            }
            sendStateBroadcast(v.getContext());
            boolean auto = Settings.getInstance().isAutoSelect();

            if (auto) {
                pendingServer = null;
            } else {
                if (selectedServer == null) {
                    List<Map.Entry<String, List<ServerEntry>>> groups = getGroups();
                    if (groups != null && groups.size() > 0) {
                        List<ServerEntry> servers = groups.get(0).getValue();
                        if (servers != null && servers.size() > 0) {
                            this.selectedServer = servers.get(0);
                        }
                    }
                }
                pendingServer = selectedServer;
            }

            Core.INSTANCE.x();
            ProfileUtils.stopClash(Core.INSTANCE.c());
            long current = System.currentTimeMillis();
            if (current - lastConnectTime < 3000L) {
                return;
            }
            getUiHandler().postDelayed(() -> {
                sendSelectedServer(v.getContext(), pendingServer);
                sendConnectBroadcast(v.getContext(), auto);
            }, 100);

            if (!auto) {
                lastConnectTime = System.currentTimeMillis();
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        final boolean reload = reloadForConfig;
        reloadForConfig = false;
        try {
            profiles = ProfileManager.INSTANCE.j();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setProgressVisible(true);
        AppExecutors.getInstance().getExecutor().background().execute(() -> {
            //load config
            {
                KeyValuePair savedConfig = PrivateDatabase.Companion.b().get(StringDecoder.decode(""));
                if (savedConfig != null) {
                    String json = savedConfig.f();
                    if (!TextUtils.isEmpty(json)) {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        FetchResult fc = gson.fromJson(json, FetchResult.class);
                        if (fc != null && fc.getUrls() != null) {
                            config = fc;
                            config.setUrls(Settings.getInstance().getRoutes());
                        }

                        if (config != null && (config.getUrls() == null || config.getUrls().length <= 0)) {
                            config.setUrls(new String[]{config.getUrl()});
                        }
                    }
                }
            }

            long[] configTime = new long[]{-1};
            getUiHandler().postDelayed(new FetchConfigTask(this, configTime), config == null ? 20000 : config.getRestTimeout());
            if (config == null) {
                Log.i(TAG, StringDecoder.decode(""));
                FetchResult fetched = ApiClient.getInstance().fetchConfig(Settings.getInstance().getRouteList(false), true, true);
                if (fetched != null && fetched.getUrls() != null) {
                    config = fetched;
                    ApiClient.getInstance().setApiConfig(config);
                    if (config.isClearCache()) {
                        Log.i(TAG, StringDecoder.decode(""));
                        Settings.getInstance().reset();
                    }

                    if (config.getAdsIdMap() != null) {
                        RemoteConfig.getInstance().updateConfig(config.getAdsIdMap());
                    }
                } else {
                    FetchResult cached = ApiClient.getInstance().getCachedConfig();
                    if (cached != null && cached.getUrls() != null) {
                        config = cached;
                        if (config.isClearCache()) {
                            Log.i(TAG, StringDecoder.decode(""));
                            Settings.getInstance().reset();
                        }
                    }
                }

                if (config != null && config.getUrls() != null) {
                    configTime[0] = System.currentTimeMillis();
                    Settings.getInstance().saveCurrentProfile(config);
                    Settings.getInstance().setRoutes(config.getUrls());
                    try {
                        NtED.init(config.getBlso(), config.getBlsoEx());
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    AppExecutors.getInstance().getExecutor().background().execute(() -> {
                        FetchResult current = config;
                        if (current != null) {
                            if (current.isUseFastestUrl()) {
                                String[] urls = ApiClient.getInstance().resolveUrls(Settings.getInstance().getRoutes());
                                if (urls != null && urls.length > 0) {
                                    Settings.getInstance().setRoutes(urls);
                                    current.setUrls(urls);
                                }
                            } else {
                                Settings.getInstance().setRoutes(current.getUrls());
                            }

                            checkUpdate();
                            if (config != null && !config.isShutdownWatcher()) {
                                TaskRunner.getInstance().start();
                            }
                        }
                    });
                }
            } else {
                Log.i(TAG, StringDecoder.decode(""));
                Map<String, List<ServerEntry>> groups = Settings.getInstance().getProfiles();
                getUiHandler().post(() -> {
                    updateGroups(groups, false, false);
                });
                AppExecutors.getInstance().getExecutor().background().execute(() -> {
                    FetchResult fetched = ApiClient.getInstance().fetchConfig(Settings.getInstance().getRouteList(false), true, true);
                    if (fetched != null && fetched.getUrls() != null) {
                        config = fetched;
                        ApiClient.getInstance().setApiConfig(config);
                        if (config.isClearCache()) {
                            Log.i(TAG, StringDecoder.decode(""));
                            Settings.getInstance().reset();
                        }

                        if (config.getAdsIdMap() != null) {
                            RemoteConfig.getInstance().updateConfig(config.getAdsIdMap());
                        }
                    } else {
                        FetchResult cached = ApiClient.getInstance().getCachedConfig();
                        if (cached != null && cached.getUrls() != null) {
                            config = cached;
                            if (config.isClearCache()) {
                                Log.i(TAG, StringDecoder.decode(""));
                                Settings.getInstance().reset();
                            }
                        }
                    }
                    FetchResult current = config;
                    if (current != null) {
                        configTime[0] = System.currentTimeMillis();

                        if (current.isUseFastestUrl()) {
                            String[] urls = ApiClient.getInstance().resolveUrls(Settings.getInstance().getRoutes());
                            if (urls != null && urls.length > 0) {
                                Settings.getInstance().setRoutes(urls);
                                current.setUrls(urls);
                            } else {
                                Settings.getInstance().setRoutes(current.getUrls());
                            }
                        } else {
                            Settings.getInstance().setRoutes(current.getUrls());
                        }

                        checkUpdate();
                        Settings.getInstance().saveCurrentProfile(current);
                        try {
                            NtED.init(current.getBlso(), current.getBlsoEx());
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                        if (config != null && !config.isShutdownWatcher()) {
                            TaskRunner.getInstance().start();
                        }
                    }
                    if (isProgressVisible() && !reload) {
                        getUiHandler().post(() -> {
                            reloadForConfig = true;
                            onVisibilityChanged(true);
                        });
                    }
                });
            }

            FetchResult loaded = config;
            if (loaded != null) {
                try {
                    Context context = getContext();
                    if (context != null) {
                        Intent intent = TaskService.createTaskIntent(context, loaded.getUrls());
                        try {
                            context.startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Map<String, List<ServerEntry>> servers = null;
            if (loaded != null && loaded.isVpsFromServer() && !loaded.isOnlyGetInfoByGH()) {
                try {
                    servers = ApiClient.getInstance().fetchServers(loaded.getUrls());
                    if (servers == null) {
                        Thread.sleep(50);
                        servers = ApiClient.getInstance().fetchServers(loaded.getUrls());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {
                    }

                    servers = ApiClient.getInstance().fetchServers(loaded.getUrls());
                }
            }

            if (servers == null) {
                if (loaded != null && loaded.isVpsFromServer() && !loaded.isOnlyGetInfoByGH()) {
                    servers = ApiClient.getInstance().fetchServers(loaded.getUrls());
                }

                if (servers == null && loaded != null && loaded.hasDefaultServers()) {
                    Log.i(TAG, StringDecoder.decode(""));
                    servers = ApiClient.getInstance().getDefaultServers();
                }
            }
            boolean local = false;
            if (servers == null) {
                Log.i(TAG, StringDecoder.decode(""));
                servers = Settings.getInstance().getProfiles();
                local = true;
            }

            if (servers != null) {
                if (servers instanceof LinkedHashMap) {
                    Settings.getInstance().saveProfiles((LinkedHashMap<String, List<ServerEntry>>) servers);
                }
            }
            if (isVisible()) {
                boolean finalLocal = local;
                Map<String, List<ServerEntry>> finalServers = servers;
                getUiHandler().post(() -> {
                    boolean randomized = false;
                    if (loaded != null) {
                        randomized = loaded.isShuffle();
                    }
                    updateGroups(finalServers, randomized, finalLocal);
                    setProgressVisible(false);
                });
            }
        });
    }

    class ServerViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView titleView;
        TextView messageView;
        ImageView arrowView;

        public ServerViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            messageView = itemView.findViewById(R.id.tv_msg);
            arrowView = itemView.findViewById(R.id.iv_right);
            logoView = itemView.findViewById(R.id.iv_logo);
        }
    }

    class ServerAdapter extends RecyclerView.Adapter<ServerViewHolder> {


        @Override
        public void onBindViewHolder(@NonNull ServerViewHolder holder, int position) {

            Map.Entry<String, List<ServerEntry>> group = groups.get(position);
            String name = group.getKey();
            holder.titleView.setText(name);
            holder.logoView.setImageBitmap(null);
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.messageView.setText("");
            ArrayList<ServerEntry> nodes = (ArrayList<ServerEntry>) group.getValue();

            if (nodes != null && nodes.size() > 0) {

                ServerEntry node = nodes.get(0);
                holder.messageView.setText(node.getServerMsg());
                String logo = useAltIcon ? node.getIconDark() : node.getIconLight();
                if (TextUtils.isEmpty(logo) == false) {
                    com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(logo).into(holder.logoView);
                }
                if (!node.isJump2List()) {
                    holder.arrowView.setVisibility(View.INVISIBLE);
                }

                Context context = getContext();
                holder.arrowView.setOnClickListener(v -> {
                    if (node.isJump2List() && context != null && node.isVisible()) {
                        setKeepOpen(true);

                        if (isDetached()) {

                            return;
                        }

                        Intent intent = ActionBarFragmentActivity.createIntent(context, ServerListFragment.class,
                                ServerListFragment.newInstance(nodes, pendingServer), null, SimpleActionBarFragmentActivity.class);
                        startActivityForResult(intent, 101);
                    }
                });

                holder.itemView.setOnClickListener(v -> {
                    selectedServer = node;
                    if (context != null && node.isVisible()) {
                        sendSelectedServer(context, node);
                        Toast.makeText(getContext(), node.getProfile().getName(), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                holder.arrowView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

        @NonNull
        @Override
        public ServerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ServerViewHolder(getLayoutInflater().inflate(R.layout.layout_server_choose_item, parent, false));
        }
    }
}
