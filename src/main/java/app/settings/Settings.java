package app.settings;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;

import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.c_2;
import com.github.shadowsocks.database.KeyValuePair;
import com.github.shadowsocks.utils.DeviceStorageApp;

import app.config.AccountProfile;
import app.config.FetchResult;
import app.config.ServerEntry;
import app.config.Setting;
import app.config.UserStatus;
import app.settings.model.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class Settings {

    private final static String keySelected = StringDecoder.decode("");
    private final static String keyInit = StringDecoder.decode("");
    private final static String keyRoute = StringDecoder.decode("");
    private final static String keyRemoteHost = StringDecoder.decode("");
    private final static String keyServerList = StringDecoder.decode("");
    private final static String keyRules = StringDecoder.decode("");
    private final static String keyProfiles = StringDecoder.decode("");
    private final static String keyProfileData = StringDecoder.decode("");
    private final static String keySelectedProfile = StringDecoder.decode("");
    private final static String keyServers = StringDecoder.decode("");
    private final static String keyUserAgent = StringDecoder.decode("");
    private final static String keyCustomServers = StringDecoder.decode("");
    private final static String keyRoutes = StringDecoder.decode("");
    private final static String keyCustomRoutes = StringDecoder.decode("");
    private final static String keyProfileName = StringDecoder.decode("");

    private final static String flagNightMode = StringDecoder.decode("");
    private final static String flagBypass = StringDecoder.decode("");
    private final static String flagNightModeInitialized = StringDecoder.decode("");
    private final static String keyNavigationBarHeight = StringDecoder.decode("");
    private final static String flagNavigationBar = StringDecoder.decode("");
    private final static String flagAutoStart = StringDecoder.decode("");
    private final static String flagIpv6 = StringDecoder.decode("");
    private final static String flagNotification = StringDecoder.decode("");
    private final static String flagService = StringDecoder.decode("");
    private final static String flagUpdate = StringDecoder.decode("");

    static {
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
    }

    private Settings() {

        if (PrivateDatabase.Companion.b().get(keyInit) == null) {

            KeyValuePair init = new KeyValuePair(keyInit);
            init.o(true);
            PrivateDatabase.Companion.b().a(init);
        }

        if (PrivateDatabase.Companion.b().get(flagBypass) == null) {

            KeyValuePair bypass = new KeyValuePair(flagBypass);
            bypass.o(true);
            PrivateDatabase.Companion.b().a(bypass);
        }


        if (PrivateDatabase.Companion.b().get(flagNightMode) == null) {

            KeyValuePair nightMode = new KeyValuePair(flagNightMode);
            nightMode.o(false);
            PrivateDatabase.Companion.b().a(nightMode);
        }
    }

    public static Settings getInstance() {

        return Settings.Holder.instance;
    }

    //取线路信息
    public String getRemoteHost() {

        String ret = null;

        KeyValuePair recRemote = PrivateDatabase.Companion.b().get(keyCustomRoutes);

        if (recRemote != null) {

            try {
                ret = recRemote.f();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return ret;
    }

    //设置线路信息
    public boolean setRemoteHost(String name) {

        if (name == null) {

            int rowId = PrivateDatabase.Companion.b().delete(keyCustomRoutes);

            return rowId > 0;
        }

        KeyValuePair remoteName = new KeyValuePair(keyCustomRoutes);
        remoteName.m(name);

        long rowId = PrivateDatabase.Companion.b().a(remoteName);

        return rowId > 0;
    }

    public boolean setRemoteHostName(String host) {

        KeyValuePair recRemote = new KeyValuePair(keyRemoteHost);
        recRemote.m(host);

        long rowId = PrivateDatabase.Companion.b().a(recRemote);

        return rowId > 0;
    }

    //设置当前选择的profile
    public boolean setSelectedProfile(c_2 serverEntry) {

        if (serverEntry == null) {

            PrivateDatabase.Companion.b().delete(keySelected);

            return false;
        }

        KeyValuePair recProfile = new KeyValuePair(keySelected);
        recProfile.m(new Gson().toJson(serverEntry));
        long rowId = PrivateDatabase.Companion.b().a(recProfile);

        return rowId > 0;
    }

    //取当前选择的profile
    public String getSelectedProfileName() {

        String name = null;
        KeyValuePair recProfileName = PrivateDatabase.Companion.b().get(keyProfileName);

        if (recProfileName != null) {

            try {

                name = recProfileName.f();
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        return name;
    }

    //取支持的profile列表
    public LinkedHashMap<String,List<ServerEntry>> getProfiles() {

        LinkedHashMap<String,List<ServerEntry>> ret = null;

        KeyValuePair recProfile = PrivateDatabase.Companion.b().get(keyProfiles);

        if (recProfile == null) {

            return null;
        }

        try {

            String val = recProfile.f();
            ret = new Gson().fromJson(val, new TypeToken<LinkedHashMap<String, List<ServerEntry>>>() {}.getType());
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return ret;
    }

    //存profiles列表
    public boolean saveProfiles(LinkedHashMap<String,List<ServerEntry>> profiles) {

        try {

            KeyValuePair.Dao db = PrivateDatabase.Companion.b();
            KeyValuePair recProfiles = new KeyValuePair(keyProfiles);
            recProfiles.m(new Gson().toJson(profiles));
            db.a(recProfiles);
        } catch (Exception ex) {

            ex.printStackTrace();

            return false;
        }

        return true;
    }

    //取路由规则
    public String getRoute() {

        String val = StringDecoder.decode("");

        KeyValuePair recRoute = PrivateDatabase.Companion.b().get(keyRoute);

        if (recRoute != null) {
            try {

                return recRoute.f();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return val;
    }

    //设置路由规则
    public boolean setRoute(String route) {

        KeyValuePair routeRec = new KeyValuePair(keyRoute);
        routeRec.m(route);
        long rowId = PrivateDatabase.Companion.b().a(routeRec);

        return rowId > 0;
    }

    /*取远程主机名*/
    public String getUpdateUrl() {

        String ret = null;

        KeyValuePair recUrl = PrivateDatabase.Companion.b().get(keyRemoteHost);

        if (recUrl != null) {

            try

            {

                ret = recUrl.f();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return ret;
    }

    /*设置更新url*/
    public boolean setUpdateUrl(String updateUrl) {

        KeyValuePair updateUrlRec = new KeyValuePair(keyProfileName);
        updateUrlRec.m(updateUrl);
        long rowId = PrivateDatabase.Companion.b().a(updateUrlRec);

        return rowId > 0;
    }

    //取夜间模式设置
    public boolean isNightModeEnabled() {

        boolean ret = false;

        KeyValuePair recNightMode = PrivateDatabase.Companion.b().get(flagNightMode);

        if (recNightMode != null) {

            if (recNightMode.a() != null) {

                return recNightMode.a();
            }
        }

        return ret;
    }

    //取bypass设置
    public boolean isBypassEnabled() {

        boolean ret = true;

        KeyValuePair recBypass = PrivateDatabase.Companion.b().get(flagBypass);

        if (recBypass != null) {

            if (recBypass.a() != null) {

                return recBypass.a();
            }
        }

        return ret;
    }

    //设置夜间模式
    public boolean setNightModeEnabled(boolean val) {

        KeyValuePair nightModeRec = new KeyValuePair(flagNightMode);
        nightModeRec.o(val);
        long rowId = PrivateDatabase.Companion.b().a(nightModeRec);

        return rowId > 0;
    }

    public boolean isNightModeInitialized() {

        boolean ret = false;

        KeyValuePair recInitialized = PrivateDatabase.Companion.b().get(flagNightModeInitialized);

        if (recInitialized != null) {

            if (recInitialized.a() != null) {

                return recInitialized.a();
            }
        }

        return ret;
    }

    public boolean setNightModeInitialized(boolean val) {

        KeyValuePair initializedRec = new KeyValuePair(flagNightModeInitialized);
        initializedRec.o(val);
        long rowId = PrivateDatabase.Companion.b().a(initializedRec);

        return rowId > 0;
    }

    //取导航栏高度
    public int getNavigationBarHeight() {

        int ret = 0;
        KeyValuePair recBarHeight = PrivateDatabase.Companion.b().get(keyNavigationBarHeight);

        if (recBarHeight != null) {

            if (recBarHeight.c() != null) {

                return recBarHeight.c();
            }
        }

        return ret;
    }

    //设置导航栏高度
    public boolean setNavigationBarHeight(int val) {

        KeyValuePair barHeightRec = new KeyValuePair(keyNavigationBarHeight);
        barHeightRec.k(val);
        long rowId = PrivateDatabase.Companion.b().a(barHeightRec);

        return rowId > 0;
    }

    //取导航栏是否显示
    public boolean isNavigationBarShown() {

        boolean ret = false;

        KeyValuePair recNavigationBar = PrivateDatabase.Companion.b().get(flagNavigationBar);

        if (recNavigationBar != null) {

            if (recNavigationBar.a() != null) {

                return recNavigationBar.a();
            }
        }

        return ret;
    }

    //设置导航栏是否显示
    public boolean setNavigationBarShown(boolean val) {

        KeyValuePair navigationBarRec = new KeyValuePair(flagNavigationBar);
        navigationBarRec.o(val);
        long rowId = PrivateDatabase.Companion.b().a(navigationBarRec);

        return rowId > 0;
    }

    //取默认的路由信息
    public String[] getRoutes() {

        return getRouteList(false);
    }

    public String[] getRouteList(boolean useProfile) {

        try {

            KeyValuePair custom = PrivateDatabase.Companion.b().get(StringDecoder.decode(""));
            boolean useSaved = false;

            //标记存在且为false时才读取保存的列表
            if (custom != null && custom.a() != null) {

                useSaved = !custom.a();
            }

            if (useSaved && !useProfile) {

                KeyValuePair routeRec = PrivateDatabase.Companion.b().get(keyServers);

                if (routeRec != null) {

                    String val = routeRec.f();

                    if (!TextUtils.isEmpty(val)) {

                        return new Gson().fromJson(val, String[].class);
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        //读取当前的profile
        FetchResult profile = getInstance().getCurrentProfile();
        List<String> routes = new ArrayList<>();

        if (profile == null
                || profile.getUrls() == null
                || profile.getUrls().length == 0) {

            return routes.toArray(new String[0]);
        }

        routes.add(profile.getUrls()[0]);

        return routes.toArray(new String[0]);
    }

    public boolean setRoutes(String[] routes) {

        try {

            if (routes == null || routes.length == 0) {

                return false;
            }

            //自定义路由
            KeyValuePair customRoutes = new KeyValuePair();
            customRoutes.p(StringDecoder.decode(""));
            customRoutes.o(false);
            PrivateDatabase.Companion.b().a(customRoutes);

            KeyValuePair.Dao db = PrivateDatabase.Companion.b();
            KeyValuePair routesRecord = new KeyValuePair(keyRoutes);
            routesRecord.m(new Gson().toJson(routes));
            long rowId = db.a(routesRecord);

            return rowId > 0;
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }

    //取ipv6 flag
    public boolean isIpv6Flag() {

        boolean ret = false;

        KeyValuePair recIpv6 = PrivateDatabase.Companion.b().get(flagIpv6);

        if (recIpv6 != null) {

            try {

                if (recIpv6.a() != null) {

                    return recIpv6.a();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return ret;
    }

    //设置ipv6 flag
    public boolean setIpv6Enabled(boolean val) {

        KeyValuePair ipv6Rec = new KeyValuePair(flagIpv6);
        ipv6Rec.o(val);
        long rowId = PrivateDatabase.Companion.b().a(ipv6Rec);

        return rowId > 0;
    }

    //服务是否启用
    public boolean isServiceEnabled() {

        FetchResult profile = getCurrentProfile();

        //当前profile开启时返回true
        if (profile != null) {

            try {

                if (profile.isShowAppOpenAds()) {

                    return true;
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        boolean ret = false;
        KeyValuePair recService = PrivateDatabase.Companion.b().get(flagService);

        if (recService != null) {

            try {

                if (recService.a() != null) {

                    return recService.a();
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        return ret;
    }

    //分应用代理是否为绕过模式
    public boolean isBypassMode() {

        return com.github.shadowsocks.preference.DataStore.INSTANCE.a();
    }

    public boolean isProxyAppsEnabled() {

        return com.github.shadowsocks.preference.DataStore.INSTANCE.r();
    }

    //服务是否已经开启
    public boolean isServiceStarted() {

        FetchResult profile = getInstance().getCurrentProfile();

        if (profile == null) {

            return false;
        }

        try {

            return profile.isShowInAppBilling();
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }

    //取当前自定义的路由
    public String[] getCustomRoutes() {

        try {

            KeyValuePair custom = PrivateDatabase.Companion.b().get(StringDecoder.decode(""));
            boolean useSaved = false;

            //标记存在且为false时才读取保存的列表
            if (custom != null && custom.a() != null) {

                useSaved = !custom.a();
            }

            if (useSaved) {

                KeyValuePair routeRec = PrivateDatabase.Companion.b().get(keyRoutes);

                if (routeRec != null) {

                    String val = routeRec.f();

                    if (!TextUtils.isEmpty(val)) {

                        return new Gson().fromJson(val, String[].class);
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        FetchResult profile = getInstance().getCurrentProfile();
        List<String> routes = new ArrayList<>();

        if (profile != null && profile.getMoonlightUrls() != null) {

            if (profile.getMoonlightUrls().length > 0) {

                routes.addAll(Arrays.asList(profile.getMoonlightUrls()));
            }
        }

        if (routes.size() == 0) {

            routes.addAll(getInstance().getDefaultRoutes());
        }

        return routes.toArray(new String[0]);
    }

    //取默认路由
    public List<String> getDefaultRoutes() {

        Calendar cal = Calendar.getInstance();

        String dateRoute = String.format(StringDecoder.decode(""), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

        List<String> ret = new ArrayList<>();

        for (int i = 1; i < 10000; i++) {

            ret.add(String.format(StringDecoder.decode(""), i));
            ret.add(String.format(StringDecoder.decode(""), i));
        }

        ret.addAll(0, Arrays.asList(StringDecoder.decode(""), StringDecoder.decode(""), dateRoute));

        return ret;
    }

    //取日期路由
    public List<String> getDateRoutes() {

        Calendar cal = Calendar.getInstance();

        String dateRoute = String.format(StringDecoder.decode(""), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

        List<String> ret = new ArrayList<>();

        for (int i = 1; i < 10000; i++) {

            ret.add(String.format(StringDecoder.decode(""), i));
            ret.add(String.format(StringDecoder.decode(""), i));
        }

        ret.addAll(0, Arrays.asList(StringDecoder.decode(""), StringDecoder.decode(""), dateRoute));

        return ret;
    }


    /*设置自定义路由*/
    public boolean setCustomRoutes(String[] routes) {

        if (routes == null || routes.length == 0) {

            return false;
        }

        try {

            //自定义路由
            KeyValuePair customRoutes = new KeyValuePair();
            customRoutes.p(StringDecoder.decode(""));
            customRoutes.o(false);
            PrivateDatabase.Companion.b().a(customRoutes);

            KeyValuePair.Dao db = PrivateDatabase.Companion.b();
            KeyValuePair routesRecord = new KeyValuePair(keyServers);
            routesRecord.m(new Gson().toJson(routes));
            long rowId = db.a(routesRecord);

            return rowId > 0;
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }


    /*取服务器的列表*/
    public List<NetworkInfo> getServers() {

        List<NetworkInfo> ret = null;

        try {

            KeyValuePair serverList = PrivateDatabase.Companion.b().get(keyServerList);

            if (serverList == null) {

                return null;
            }

            String val = serverList.f();
            ret = new Gson().fromJson(val, new TypeToken<List<NetworkInfo>>() {}.getType());
        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    //存server列表
    public boolean setServers(List<NetworkInfo> servers) {

        try {

            KeyValuePair serverList = new KeyValuePair(keyServerList);
            serverList.m(new Gson().toJson(servers));
            long rowId = PrivateDatabase.Companion.b().a(serverList);

            return rowId > 0;
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }


    /*取自定义的服务器的列表*/
    public List<NetworkInfo> getCustomServers() {

        List<NetworkInfo> ret = null;

        try {

            KeyValuePair serverList = PrivateDatabase.Companion.b().get(keyCustomServers);

            if (serverList == null) {

                return null;
            }

            String val = serverList.f();
            ret = new Gson().fromJson(val, new TypeToken<List<NetworkInfo>>() {}.getType());
        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    //存自定义server列表
    public boolean setCustomServers(List<NetworkInfo> servers) {

        try {

            if (servers == null) {

                int rowId = PrivateDatabase.Companion.b().delete(keyCustomServers);

                return rowId > 0;
            }

            KeyValuePair serverList = new KeyValuePair(keyCustomServers);
            serverList.m(new Gson().toJson(servers));
            long rowId = PrivateDatabase.Companion.b().a(serverList);

            return rowId > 0;
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }

    //是否自动启动
    public boolean isAutoStartEnabled() {

        KeyValuePair autoStart = PrivateDatabase.Companion.b().get(flagAutoStart);

        return autoStart != null && autoStart.a() == Boolean.TRUE;
    }

    //设置是否自动启动
    public boolean setAutoStartEnabled(boolean enabled) {

        KeyValuePair autoStart = new KeyValuePair(flagAutoStart);
        autoStart.o(enabled);
        long rowId = PrivateDatabase.Companion.b().a(autoStart);

        return rowId > 0;
    }

    //取当前profile
    public FetchResult getCurrentProfile() {

        FetchResult ret = null;

        try {

            KeyValuePair profile = PrivateDatabase.Companion.b().get(StringDecoder.decode(""));

            if (profile != null) {

                String val = profile.f();

                if (!TextUtils.isEmpty(val)) {

                    return new Gson().fromJson(val, FetchResult.class);
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return ret;
    }

    //存当前profile
    public boolean saveCurrentProfile(FetchResult val) {

        if (val == null) {

            return false;
        }

        try {

            if (val.getMoonlightUrls() != null
                    && val.getMoonlightUrls().length > 0) {

                setRoutes(val.getMoonlightUrls());
            }

            KeyValuePair.Dao db = PrivateDatabase.Companion.b();
            KeyValuePair profile = new KeyValuePair(StringDecoder.decode(""));

            profile.m(new Gson().toJson(val));

            long rowId = db.a(profile);

            return rowId > 0;
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }

    //存当前规则
    public boolean setRules(Setting rules) {

        KeyValuePair record = new KeyValuePair(keyRules);
        record.m(new Gson().toJson(rules));

        long rowId = PrivateDatabase.Companion.b().a(record);

        return rowId > 0;
    }

    //取当前规则
    public Setting getRules() {

        Setting ret = null;

        KeyValuePair recRules = PrivateDatabase.Companion.b().get(keyRules);

        if (recRules != null) {

            try {

                String val = recRules.f();

                ret = new Gson().fromJson(val, Setting.class);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return ret;
    }

    //存UserAgent
    public boolean setUserAgent(String userAgent) {

        KeyValuePair record = new KeyValuePair(keyUserAgent);
        record.m(userAgent);

        long rowId = PrivateDatabase.Companion.b().a(record);

        return rowId > 0;
    }

    //取UserAgent
    public String getUserAgent() {

        String ret = null;

        KeyValuePair recUserAgent = PrivateDatabase.Companion.b().get(keyUserAgent);

        if (recUserAgent != null) {

            try {

                ret = recUserAgent.f();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return ret;
    }

    //取当前的profile
    public AccountProfile getProfile() {

        AccountProfile ret = null;

        KeyValuePair recProfile = PrivateDatabase.Companion.b().get(keyProfileData);

        if (recProfile != null) {

            try {

                String val = recProfile.f();

                if (!TextUtils.isEmpty(val)) {

                    return new Gson().fromJson(val, AccountProfile.class);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return ret;
    }

    //存当前的profile
    public boolean setProfile(AccountProfile profile) {

        KeyValuePair record = new KeyValuePair(keyProfileData);
        record.m(new Gson().toJson(profile));

        long rowId = PrivateDatabase.Companion.b().a(record);

        return rowId > 0;
    }

    //取当前规则
    public UserStatus getSelectedRules() {

        UserStatus ret = null;

        KeyValuePair record = PrivateDatabase.Companion.b().get(keySelectedProfile);

        if (record != null) {

            try {

                String val = record.f();
                ret = new Gson().fromJson(val, UserStatus.class);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return ret;
    }

    //存当前规则
    public boolean setSelectedRules(UserStatus rules) {

        if (rules == null) {

            int rowId = PrivateDatabase.Companion.b().delete(keySelectedProfile);

            return rowId > 0;
        }

        KeyValuePair record = new KeyValuePair(keySelectedProfile);
        record.m(new Gson().toJson(rules));

        long rowId = PrivateDatabase.Companion.b().a(record);

        return rowId > 0;
    }

    //取分应用代理的应用列表
    public String getIndividualApps() {

        return com.github.shadowsocks.preference.DataStore.INSTANCE.f();
    }

    //取flag状态
    public boolean isFlagEnabled() {

        boolean isEnabled = false;

        KeyValuePair record = PrivateDatabase.Companion.b().get(flagNotification);

        if (record != null) {

            try {

                if (record.a() != null) {

                    return record.a();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return isEnabled;
    }

    //存flag状态
    public boolean setFlagEnabled(boolean isEnabled) {

        boolean ret = false;

        try {

            KeyValuePair record = new KeyValuePair(flagNotification);
            record.o(isEnabled);

            long rowId = PrivateDatabase.Companion.b().a(record);

            return rowId > 0;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    //自动更新是否开启
    public boolean isUpdateEnabled() {

        boolean isEnabled = false;

        KeyValuePair record = PrivateDatabase.Companion.b().get(flagUpdate);

        if (record != null) {

            try {

                if (record.a() != null) {

                    return record.a();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return isEnabled;
    }

    //设置自动更新
    public boolean setUpdateEnabled(boolean isEnabled) {

        boolean ret = false;

        try {

            KeyValuePair record = new KeyValuePair(flagUpdate);
            record.o(isEnabled);

            long rowId = PrivateDatabase.Companion.b().a(record);

            return rowId > 0;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    //重置程序数据
    public int reset() {

        int rowCount = PrivateDatabase.Companion.b().deleteAll();

        if (PrivateDatabase.Companion.b().get(keyInit) == null) {

            KeyValuePair init = new KeyValuePair(keyInit);
            init.o(true);
            PrivateDatabase.Companion.b().a(init);
        }

        if (PrivateDatabase.Companion.b().get(flagBypass) == null) {

            KeyValuePair bypass = new KeyValuePair(flagBypass);
            bypass.o(true);
            PrivateDatabase.Companion.b().a(bypass);
        }

        if (PrivateDatabase.Companion.b().get(flagNightMode) == null) {

            KeyValuePair nightMode = new KeyValuePair(flagNightMode);
            nightMode.o(false);
            PrivateDatabase.Companion.b().a(nightMode);
        }

        return rowCount;
    }

    private static class Holder {

        private static Settings instance = new Settings();
    }


    public boolean addServer(NetworkInfo server) {

        try {

            List<NetworkInfo> servers = getServers();

            if (servers == null) {

                servers = new ArrayList<>();
            }

            servers.add(server);

            KeyValuePair serverList = new KeyValuePair(keyServerList);
            serverList.m(new Gson().toJson(servers));
            long rowId = PrivateDatabase.Companion.b().a(serverList);

            return rowId > 0;
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }


    public boolean saveServer(NetworkInfo server) {

        try {

            List<NetworkInfo> servers = getServers();

            if (servers == null) {

                return addServer(server);
            }

            if (servers.indexOf(server) >= 0) {

                servers.set(servers.indexOf(server), server);
            } else {

                servers.add(server);
            }

            KeyValuePair serverList = new KeyValuePair(keyServerList);
            serverList.m(new Gson().toJson(servers));
            long rowId = PrivateDatabase.Companion.b().a(serverList);

            return rowId > 0;
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }

    //是否需要服务重置
    public boolean needsUpdate() {

        AccountProfile profile = getProfile();
        UserStatus rules = getInstance().getSelectedRules();
        boolean ipv6Flag = isIpv6Flag();

        return ipv6Flag
                || (profile != null && profile.isRemoveAds())
                || (rules != null && rules.isPremium());
    }

    //删除临时文件
    public boolean deleteCacheFiles(Context context) {

        try {

            UserManager userManager = (UserManager)context.getApplicationContext().getSystemService(StringDecoder.decode(""));
            boolean directBootAware = Build.VERSION.SDK_INT < Build.VERSION_CODES.N || (userManager != null && userManager.isUserUnlocked());

            File dir = directBootAware ? context.getNoBackupFilesDir() : null;

            if (dir == null) {

                dir = new DeviceStorageApp(context.getApplicationContext()).getNoBackupFilesDir();
            }

            File profileCacheFile = new File(dir, StringDecoder.decode(""));
            File routesCacheFile = new File(dir, StringDecoder.decode(""));

            if (profileCacheFile.exists()) {

                profileCacheFile.delete();
            }

            if (routesCacheFile.exists()) {

                routesCacheFile.delete();
            }

            return true;
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }

    // Values the main screen keeps that have no key above; their keys are plain.
    private final static String keyOrderData = "order_data";
    private final static String keySubscriptionState = "subscription_state";
    private final static String keyAutoSelect = "auto_select";
    private final static String keyTrafficReported = "traffic_reported";

    private boolean putString(String key, String value) {
        KeyValuePair pair = new KeyValuePair(key);
        pair.m(value);
        return PrivateDatabase.Companion.b().a(pair) > 0;
    }

    /** The web purchase's order as the payment page returned it. */
    public boolean saveOrderData(String order) {
        return putString(keyOrderData, order);
    }

    public boolean setSubscriptionState(String state) {
        return putString(keySubscriptionState, state);
    }

    /** Whether the connect button picks the server itself; nothing turns it on, so it is off. */
    public boolean isAutoSelect() {
        KeyValuePair pair = PrivateDatabase.Companion.b().get(keyAutoSelect);
        return pair != null && Boolean.TRUE.equals(pair.a());
    }

    /** The address the connection test probes; none is stored, so the tester probes its default host. */
    public String getTestTarget() {
        return null;
    }

    /** Records when traffic was first seen in this connection. */
    public boolean reportTraffic(Context context) {
        return putString(keyTrafficReported, String.valueOf(System.currentTimeMillis()));
    }

    /** The backend address the sign-in is sent to: the current config's. */
    public String getSignInUrl() {
        FetchResult config = getCurrentProfile();
        return config == null ? null : config.getUrl();
    }
}
