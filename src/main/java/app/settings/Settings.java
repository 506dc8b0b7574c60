package app.settings;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;

import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.c_2;
import com.github.shadowsocks.database.d_2;
import com.github.shadowsocks.utils.DeviceStorageApp;

import app.settings.model.FetchResult;
import app.settings.model.NetworkInfo;
import app.settings.model.Profile;
import app.settings.model.RuleSet;
import app.settings.model.ServerEntry;
import app.settings.model.Setting;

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
    private final static String keyLanguage = StringDecoder.decode("");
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

    private final static String flagVpn = StringDecoder.decode("");
    private final static String flagBypass = StringDecoder.decode("");
    private final static String flagDebug = StringDecoder.decode("");
    private final static String localPort = StringDecoder.decode("");
    private final static String flagProxy = StringDecoder.decode("");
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

        if (PrivateDatabase.n.b().get(keyInit) == null) {

            d_2 init = new d_2(keyInit);
            init.o(true);
            PrivateDatabase.n.b().a(init);
        }

        if (PrivateDatabase.n.b().get(flagBypass) == null) {

            d_2 bypass = new d_2(flagBypass);
            bypass.o(true);
            PrivateDatabase.n.b().a(bypass);
        }


        if (PrivateDatabase.n.b().get(flagVpn) == null) {

            d_2 vpn = new d_2(flagVpn);
            vpn.o(false);
            PrivateDatabase.n.b().a(vpn);
        }
    }

    public static Settings getInstance() {

        return Settings.Holder.instance;
    }

    //取线路信息
    public String getRemoteHost() {

        String ret = null;

        d_2 recRemote = PrivateDatabase.n.b().get(keyCustomRoutes);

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

            int rowId = PrivateDatabase.n.b().delete(keyCustomRoutes);

            return rowId > 0;
        }

        d_2 remoteName = new d_2(keyCustomRoutes);
        remoteName.m(name);

        long rowId = PrivateDatabase.n.b().a(remoteName);

        return rowId > 0;
    }

    public boolean setRemoteHostName(String host) {

        d_2 recRemote = new d_2(keyRemoteHost);
        recRemote.m(host);

        long rowId = PrivateDatabase.n.b().a(recRemote);

        return rowId > 0;
    }

    //设置当前选择的profile
    public boolean setSelectedProfile(c_2 serverEntry) {

        if (serverEntry == null) {

            PrivateDatabase.n.b().delete(keySelected);

            return false;
        }

        d_2 recProfile = new d_2(keySelected);
        recProfile.m(new Gson().toJson(serverEntry));
        long rowId = PrivateDatabase.n.b().a(recProfile);

        return rowId > 0;
    }

    //取当前选择的profile
    public String getSelectedProfileName() {

        String name = null;
        d_2 recProfileName = PrivateDatabase.n.b().get(keyProfileName);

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

        d_2 recProfile = PrivateDatabase.n.b().get(keyProfiles);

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

            d_2.a db = PrivateDatabase.n.b();
            d_2 recProfiles = new d_2(keyProfiles);
            recProfiles.m(new Gson().toJson(profiles));
            db.a(recProfiles);
        } catch (Exception ex) {

            ex.printStackTrace();

            return false;
        }

        return true;
    }

    //取语言
    public String getLanguage() {

        String val = StringDecoder.decode("");

        d_2 recLang = PrivateDatabase.n.b().get(keyLanguage);

        if (recLang != null) {
            try {

                return recLang.f();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return val;
    }

    //设置语言
    public boolean setLanguage(String language) {

        d_2 langRec = new d_2(keyLanguage);
        langRec.m(language);
        long rowId = PrivateDatabase.n.b().a(langRec);

        return rowId > 0;
    }

    /*取远程主机名*/
    public String getUpdateUrl() {

        String ret = null;

        d_2 recUrl = PrivateDatabase.n.b().get(keyRemoteHost);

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

        d_2 updateUrlRec = new d_2(keyProfileName);
        updateUrlRec.m(updateUrl);
        long rowId = PrivateDatabase.n.b().a(updateUrlRec);

        return rowId > 0;
    }

    //取VPN设置
    public boolean isVpnEnabled() {

        boolean ret = false;

        d_2 recVpn = PrivateDatabase.n.b().get(flagVpn);

        if (recVpn != null) {

            if (recVpn.a() != null) {

                return recVpn.a();
            }
        }

        return ret;
    }

    //取bypass设置
    public boolean isBypassEnabled() {

        boolean ret = true;

        d_2 recBypass = PrivateDatabase.n.b().get(flagBypass);

        if (recBypass != null) {

            if (recBypass.a() != null) {

                return recBypass.a();
            }
        }

        return ret;
    }

    //设置vpn设置
    public boolean setVpnEnabled(boolean val) {

        d_2 bypassRec = new d_2(flagVpn);
        bypassRec.o(val);
        long rowId = PrivateDatabase.n.b().a(bypassRec);

        return rowId > 0;
    }

    public boolean isNotificationEnabled() {

        boolean ret = false;

        d_2 recDebug = PrivateDatabase.n.b().get(flagDebug);

        if (recDebug != null) {

            if (recDebug.a() != null) {

                return recDebug.a();
            }
        }

        return ret;
    }

    public boolean setNotificationEnabled(boolean val) {

        d_2 debugRec = new d_2(flagDebug);
        debugRec.o(val);
        long rowId = PrivateDatabase.n.b().a(debugRec);

        return rowId > 0;
    }

    //取代理服务端口
    public int getLocalPort() {

        int ret = 0;
        d_2 recLocalPort = PrivateDatabase.n.b().get(localPort);

        if (recLocalPort != null) {

            if (recLocalPort.c() != null) {

                return recLocalPort.c();
            }
        }

        return ret;
    }

    //设置proxy的端口
    public boolean setLocalPort(int val) {

        d_2 binderRec = new d_2(localPort);
        binderRec.k(val);
        long rowId = PrivateDatabase.n.b().a(binderRec);

        return rowId > 0;
    }

    //取proxy设置
    public boolean isProxyEnabled() {

        boolean ret = false;

        d_2 recProxy = PrivateDatabase.n.b().get(flagProxy);

        if (recProxy != null) {

            if (recProxy.a() != null) {

                return recProxy.a();
            }
        }

        return ret;
    }

    //设置proxy
    public boolean setProxyEnabled(boolean val) {

        d_2 proxyRec = new d_2(flagProxy);
        proxyRec.o(val);
        long rowId = PrivateDatabase.n.b().a(proxyRec);

        return rowId > 0;
    }

    //取默认的路由信息
    public String[] getRoutes() {

        return getRouteList(false);
    }

    public String[] getRouteList(boolean useProfile) {

        try {

            d_2 custom = PrivateDatabase.n.b().get(StringDecoder.decode(""));
            boolean useSaved = false;

            //标记存在且为false时才读取保存的列表
            if (custom != null && custom.a() != null) {

                useSaved = !custom.a();
            }

            if (useSaved && !useProfile) {

                d_2 routeRec = PrivateDatabase.n.b().get(keyServers);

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
                || profile.getServers() == null
                || profile.getServers().length == 0) {

            return routes.toArray(new String[0]);
        }

        routes.add(profile.getServers()[0]);

        return routes.toArray(new String[0]);
    }

    public boolean setRoutes(String[] routes) {

        try {

            if (routes == null || routes.length == 0) {

                return false;
            }

            //自定义路由
            d_2 customRoutes = new d_2();
            customRoutes.p(StringDecoder.decode(""));
            customRoutes.o(false);
            PrivateDatabase.n.b().a(customRoutes);

            d_2.a db = PrivateDatabase.n.b();
            d_2 routesRecord = new d_2(keyRoutes);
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

        d_2 recIpv6 = PrivateDatabase.n.b().get(flagIpv6);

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

        d_2 ipv6Rec = new d_2(flagIpv6);
        ipv6Rec.o(val);
        long rowId = PrivateDatabase.n.b().a(ipv6Rec);

        return rowId > 0;
    }

    //服务是否启用
    public boolean isServiceEnabled() {

        FetchResult profile = getCurrentProfile();

        //当前profile开启时返回true
        if (profile != null) {

            try {

                if (profile.isServiceEnabled()) {

                    return true;
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        boolean ret = false;
        d_2 recService = PrivateDatabase.n.b().get(flagService);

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

    //是否服务正在运行
    public boolean isServiceRunning() {

        return com.github.shadowsocks.h.a.a_4.a();
    }

    public boolean isPreferenceFlagSet() {

        return com.github.shadowsocks.h.a.a_4.r();
    }

    //服务是否已经开启
    public boolean isServiceStarted() {

        FetchResult profile = getInstance().getCurrentProfile();

        if (profile == null) {

            return false;
        }

        try {

            return profile.isServiceStarted();
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }

    //取当前自定义的路由
    public String[] getCustomRoutes() {

        try {

            d_2 custom = PrivateDatabase.n.b().get(StringDecoder.decode(""));
            boolean useSaved = false;

            //标记存在且为false时才读取保存的列表
            if (custom != null && custom.a() != null) {

                useSaved = !custom.a();
            }

            if (useSaved) {

                d_2 routeRec = PrivateDatabase.n.b().get(keyRoutes);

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

        if (profile != null && profile.getRoutes() != null) {

            if (profile.getRoutes().length > 0) {

                routes.addAll(Arrays.asList(profile.getRoutes()));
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

        String oct = String.format(StringDecoder.decode(""), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

        List<String> ret = new ArrayList<>();

        for (int i = 1; i < 10000; i++) {

            ret.add(String.format(StringDecoder.decode(""), i));
            ret.add(String.format(StringDecoder.decode(""), i));
        }

        ret.addAll(0, Arrays.asList(StringDecoder.decode(""), StringDecoder.decode(""), oct));

        return ret;
    }

    //取日期路由
    public List<String> getDateRoutes() {

        Calendar cal = Calendar.getInstance();

        String oct = String.format(StringDecoder.decode(""), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

        List<String> ret = new ArrayList<>();

        for (int i = 1; i < 10000; i++) {

            ret.add(String.format(StringDecoder.decode(""), i));
            ret.add(String.format(StringDecoder.decode(""), i));
        }

        ret.addAll(0, Arrays.asList(StringDecoder.decode(""), StringDecoder.decode(""), oct));

        return ret;
    }


    /*设置自定义路由*/
    public boolean setCustomRoutes(String[] routes) {

        if (routes == null || routes.length == 0) {

            return false;
        }

        try {

            //自定义路由
            d_2 customRoutes = new d_2();
            customRoutes.p(StringDecoder.decode(""));
            customRoutes.o(false);
            PrivateDatabase.n.b().a(customRoutes);

            d_2.a db = PrivateDatabase.n.b();
            d_2 routesRecord = new d_2(keyServers);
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

            d_2 serverList = PrivateDatabase.n.b().get(keyServerList);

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

            d_2 serverList = new d_2(keyServerList);
            serverList.m(new Gson().toJson(servers));
            long rowId = PrivateDatabase.n.b().a(serverList);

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

            d_2 serverList = PrivateDatabase.n.b().get(keyCustomServers);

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

                int rowId = PrivateDatabase.n.b().delete(keyCustomServers);

                return rowId > 0;
            }

            d_2 serverList = new d_2(keyCustomServers);
            serverList.m(new Gson().toJson(servers));
            long rowId = PrivateDatabase.n.b().a(serverList);

            return rowId > 0;
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }

    //是否自动启动
    public boolean isAutoStartEnabled() {

        d_2 flagA = PrivateDatabase.n.b().get(flagAutoStart);

        return flagA != null && flagA.a() == Boolean.TRUE;
    }

    //设置是否自动启动
    public boolean setAutoStartEnabled(boolean enabled) {

        d_2 flagA = new d_2(flagAutoStart);
        flagA.o(enabled);
        long rowId = PrivateDatabase.n.b().a(flagA);

        return rowId > 0;
    }

    //取当前profile
    public FetchResult getCurrentProfile() {

        FetchResult ret = null;

        try {

            d_2 profile = PrivateDatabase.n.b().get(StringDecoder.decode(""));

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

            if (val.getRoutes() != null
                    && val.getRoutes().length > 0) {

                setRoutes(val.getRoutes());
            }

            d_2.a db = PrivateDatabase.n.b();
            d_2 profile = new d_2(StringDecoder.decode(""));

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

        d_2 record = new d_2(keyRules);
        record.m(new Gson().toJson(rules));

        long rowId = PrivateDatabase.n.b().a(record);

        return rowId > 0;
    }

    //取当前规则
    public Setting getRules() {

        Setting ret = null;

        d_2 recRules = PrivateDatabase.n.b().get(keyRules);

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

        d_2 record = new d_2(keyUserAgent);
        record.m(userAgent);

        long rowId = PrivateDatabase.n.b().a(record);

        return rowId > 0;
    }

    //取UserAgent
    public String getUserAgent() {

        String ret = null;

        d_2 recUserAgent = PrivateDatabase.n.b().get(keyUserAgent);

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
    public Profile getProfile() {

        Profile ret = null;

        d_2 recProfile = PrivateDatabase.n.b().get(keyProfileData);

        if (recProfile != null) {

            try {

                String val = recProfile.f();

                if (!TextUtils.isEmpty(val)) {

                    return new Gson().fromJson(val, Profile.class);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return ret;
    }

    //存当前的profile
    public boolean setProfile(Profile profile) {

        d_2 record = new d_2(keyProfileData);
        record.m(new Gson().toJson(profile));

        long rowId = PrivateDatabase.n.b().a(record);

        return rowId > 0;
    }

    //取当前规则
    public RuleSet getSelectedRules() {

        RuleSet ret = null;

        d_2 record = PrivateDatabase.n.b().get(keySelectedProfile);

        if (record != null) {

            try {

                String val = record.f();
                ret = new Gson().fromJson(val, RuleSet.class);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return ret;
    }

    //存当前规则
    public boolean setSelectedRules(RuleSet rules) {

        if (rules == null) {

            int rowId = PrivateDatabase.n.b().delete(keySelectedProfile);

            return rowId > 0;
        }

        d_2 record = new d_2(keySelectedProfile);
        record.m(new Gson().toJson(rules));

        long rowId = PrivateDatabase.n.b().a(record);

        return rowId > 0;
    }

    //取app版本
    public String getAppVersion() {

        return com.github.shadowsocks.h.a.a_4.f();
    }

    //取flag状态
    public boolean isFlagEnabled() {

        boolean isEnabled = false;

        d_2 record = PrivateDatabase.n.b().get(flagNotification);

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

            d_2 record = new d_2(flagNotification);
            record.o(isEnabled);

            long rowId = PrivateDatabase.n.b().a(record);

            return rowId > 0;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    //自动更新是否开启
    public boolean isUpdateEnabled() {

        boolean isEnabled = false;

        d_2 record = PrivateDatabase.n.b().get(flagUpdate);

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

            d_2 record = new d_2(flagUpdate);
            record.o(isEnabled);

            long rowId = PrivateDatabase.n.b().a(record);

            return rowId > 0;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    //重置程序数据
    public int reset() {

        int rowCeount = PrivateDatabase.n.b().deleteAll();

        if (PrivateDatabase.n.b().get(keyInit) == null) {

            d_2 init = new d_2(keyInit);
            init.o(true);
            PrivateDatabase.n.b().a(init);
        }

        if (PrivateDatabase.n.b().get(flagBypass) == null) {

            d_2 bypass = new d_2(flagBypass);
            bypass.o(true);
            PrivateDatabase.n.b().a(bypass);
        }

        if (PrivateDatabase.n.b().get(flagVpn) == null) {

            d_2 vpn = new d_2(flagVpn);
            vpn.o(false);
            PrivateDatabase.n.b().a(vpn);
        }

        return rowCeount;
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

            d_2 serverList = new d_2(keyServerList);
            serverList.m(new Gson().toJson(servers));
            long rowId = PrivateDatabase.n.b().a(serverList);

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

            d_2 serverList = new d_2(keyServerList);
            serverList.m(new Gson().toJson(servers));
            long rowId = PrivateDatabase.n.b().a(serverList);

            return rowId > 0;
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }

    //是否需要服务重置
    public boolean needsUpdate() {

        Profile profile = getProfile();
        RuleSet rules = getInstance().getSelectedRules();
        boolean ipv6Flag = isIpv6Flag();

        return ipv6Flag
                || (profile != null && profile.isUpdateRequired())
                || (rules != null && rules.isUpdateRequired());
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
}
