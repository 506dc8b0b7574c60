/*
 * Holds remote configuration parsed by Gson, with each field bound to its JSON key through
 * @SerializedName and field initializers supplying the value kept when a key is absent. Nearly
 * every method returns its stored field unchanged. getBypassApps instead decrypts its field
 * through CryptoHelper on each call, and setUrls replaces the parsed URL list. Fields without an
 * initializer, such as url, urls, appUrl, payUrl, pcLinkGuideUrl and adsIdMap, stay null until the
 * JSON supplies them, so their getters can return null.
 */
package app.config;

import app.crypto.CryptoHelper;
import app.settings.StringDecoder;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Gson builds instances through the implicit no-argument constructor, so every initializer below
 * runs first and only keys present in the JSON overwrite them.
 */
public class FetchResult {
    @SerializedName("vpsFromServer")
    boolean vpsFromServer = true;
    @SerializedName("minVersion")
    int minVersion = 1;
    @SerializedName("newestVersion")
    int newestVersion = 139;
    @SerializedName("forceUpdate")
    boolean forceUpdate = false;
    @SerializedName("updateMessage")
    String updateMessage = "";
    @SerializedName("requestProfile")
    boolean requestProfile = true;
    @SerializedName("endGetInfoByGH")
    boolean endGetInfoByGH = false;
    @SerializedName("onlyGetInfoByGH")
    boolean onlyGetInfoByGH = false;
    @SerializedName("watcherLoopTime")
    Long watcherLoopTime = 60000L;
    @SerializedName("watcherConfigLoopTime")
    Long watcherConfigLoopTime = 60000L;
    @SerializedName("testRetryTimes")
    int testRetryTimes = 2;
    @SerializedName("shutdownWatcher")
    boolean shutdownWatcher = false;
    @SerializedName("confusePL")
    boolean confusePL = false;
    @SerializedName("useApiV1")
    boolean useApiV1 = false;
    @SerializedName("useApiV2")
    boolean useApiV2 = true;
    @SerializedName("useApiV3")
    boolean useApiV3 = true;
    @SerializedName("resetCer")
    boolean resetCer = false;
    @SerializedName("useApiV4")
    boolean useApiV4 = true;
    @SerializedName("useApiClash")
    boolean useApiClash = true;
    @SerializedName("useConnectInfoNG")
    boolean useConnectInfoNG = true;
    @SerializedName("intervalSyncTime")
    long intervalSyncTime = 5 * 60L * 1000L;
    @SerializedName("networkSamplingTime")
    long networkSamplingTime = 1000L * 10;
    @SerializedName("samplingTimes")
    int samplingTimes = 1;
    @SerializedName("useFastestUrl")
    boolean useFastestUrl = false;
    @SerializedName("clearCache")
    boolean clearCache = false;
    @SerializedName("fireInAppBilling")
    boolean fireInAppBilling = false;
    @SerializedName("showInAppBilling")
    boolean showInAppBilling = false;
    @SerializedName("fireLogin")
    boolean fireLogin = false;
    @SerializedName("fireOtherBilling")
    boolean fireOtherBilling = false;
    @SerializedName("preferredAdChannel")
    String preferredAdChannel = StringDecoder.decode("");
    @SerializedName("showReviewNotification")
    boolean showReviewNotification = false;
    @SerializedName("reviewNotificationTime")
    long reviewNotificationTime = 36060000L;
    @SerializedName("updateRules")
    boolean updateRules = false;
    @SerializedName("launchTime")
    long launchTime = 50;
    @SerializedName("maxStoreNetworkAnalytics")
    int maxStoreNetworkAnalytics = 7;
    @SerializedName("maxUploadNetworkAnalytics")
    int maxUploadNetworkAnalytics = 7;
    @SerializedName("blso")
    int blso = 1;
    @SerializedName("blsoEx")
    String blsoEx = StringDecoder.decode("");
    @SerializedName("shareByLink")
    boolean shareByLink = false;
    @SerializedName("speedTestInvalidTime")
    long speedTestInvalidTime = 600000L;
    @SerializedName("maxStoreSpeedTest")
    int maxStoreSpeedTest  = 48;
    @SerializedName("maxUploadSpeedTest")
    int maxUploadSpeedTest  = 48;
    @SerializedName("forceCloseShareVPN")
    boolean forceCloseShareVPN  = true;
    @SerializedName("restTimeout")
    long restTimeout  = 10000L;
    @SerializedName("minTrafficTransfer")
    long minTrafficTransfer  = 1024;
    @SerializedName("testingDelay")
    long testingDelay  = 1000L;
    @SerializedName("testingNetworkTimeout")
    long testingNetworkTimeout  = 5000L;
    @SerializedName("isAdMute")
    boolean isAdMute = false;
    @SerializedName("pcLinkGuideUrl")
    String pcLinkGuideUrl;

    @SerializedName("adsPreferred")
    List<String> adsPreferred = null;
    @SerializedName("adsIdMap")
    Map<String,List<String>> adsIdMap;
    @SerializedName("unityGameId")
    String unityGameId = null;
    @SerializedName("connectByLocalPingTest")
    boolean connectByLocalPingTest = true;
    @SerializedName("maxAdsShows")
    int maxAdsShows = 20;
    @SerializedName("adsIntervalTime")
    long adsIntervalTime = 20000;
    @SerializedName("showAppOpenAds")
    boolean showAppOpenAds = false;
    @SerializedName("urls")
    String[] urls;
    @SerializedName("url")
    String url;
    @SerializedName("moonlightUrls")
    String[] moonlightUrls;
    @SerializedName("shuffle")
    boolean shuffle;
    @SerializedName("appUrl")
    String appUrl;
    @SerializedName("payUrl")
    String payUrl;
    @SerializedName("bypassApps")
    String bypassApps;
    @SerializedName("reviewManagerFireBytes")
    long reviewManagerFireBytes = 90 * 1024;
    @SerializedName("hellDelayTs")
    long hellDelayTs = 20000;

    // An instance with the default values is created once when the class loads
    static {
        // The object is not stored anywhere, so the only lasting effect can come from the
        // initializers it runs, such as the StringDecoder.decode calls.
        new FetchResult();
    }

    public int getSamplingTimes() {
        return samplingTimes;
    }

    public long getSpeedTestInvalidTime() {
        return speedTestInvalidTime;
    }

    public int getTestRetryTimes() {
        return testRetryTimes;
    }

    public long getTestingDelay() {
        return testingDelay;
    }

    public long getTestingNetworkTimeout() {
        return testingNetworkTimeout;
    }

    public String getUnityGameId() {
        return unityGameId;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getUrl() {
        return url;
    }

    public String[] getUrls() {
        // Returns the array held by this object, so changes a caller makes to its elements show up
        // in later calls.
        return urls;
    }

    public Long getWatcherConfigLoopTime() {
        return watcherConfigLoopTime;
    }

    public Long getWatcherLoopTime() {
        return watcherLoopTime;
    }

    public boolean isAdMute() {
        return isAdMute;
    }

    public boolean isClearCache() {
        return clearCache;
    }

    public boolean isConfusePL() {
        return confusePL;
    }

    public boolean isConnectByLocalPingTest() {
        return connectByLocalPingTest;
    }

    public boolean isEndGetInfoByGH() {
        return endGetInfoByGH;
    }

    public boolean isFireInAppBilling() {
        return fireInAppBilling;
    }

    public boolean isFireLogin() {
        return fireLogin;
    }

    public boolean isFireOtherBilling() {
        return fireOtherBilling;
    }

    public boolean isForceCloseShareVPN() {
        return forceCloseShareVPN;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isOnlyGetInfoByGH() {
        return onlyGetInfoByGH;
    }

    public boolean isRequestProfile() {
        return requestProfile;
    }

    public boolean isResetCer() {
        return resetCer;
    }

    public boolean isShareByLink() {
        return shareByLink;
    }

    public boolean isShowAppOpenAds() {
        return showAppOpenAds;
    }

    public boolean isShowInAppBilling() {
        return showInAppBilling;
    }

    public boolean isShowReviewNotification() {
        return showReviewNotification;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public boolean isShutdownWatcher() {
        return shutdownWatcher;
    }

    public boolean isUpdateRules() {
        return updateRules;
    }

    public boolean isUseApiClash() {
        return useApiClash;
    }

    public boolean isUseApiV1() {
        return useApiV1;
    }

    public boolean isUseApiV2() {
        return useApiV2;
    }

    public boolean isUseApiV3() {
        return useApiV3;
    }

    public boolean isUseApiV4() {
        return useApiV4;
    }

    public boolean isUseConnectInfoNG() {
        return useConnectInfoNG;
    }

    public boolean isUseFastestUrl() {
        return useFastestUrl;
    }

    public boolean isVpsFromServer() {
        return vpsFromServer;
    }

    public void setUrls(String[] urls) {
        // The only setter; it replaces the array from the JSON, and later getUrls calls return the
        // array passed in.
        this.urls = urls;
    }

    public Map<String, List<String>> getAdsIdMap() {
        return adsIdMap;
    }

    public long getAdsIntervalTime() {
        return adsIntervalTime;
    }

    public List<String> getAdsPreferred() {
        return adsPreferred;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public int getBlso() {
        return blso;
    }

    public String getBlsoEx() {
        return blsoEx;
    }

    public String getBypassApps() {
        String bypass = null;
        try {
            // Decryption runs again on every call and nothing is cached, so repeated calls repeat
            // the CryptoHelper work.
            bypass = new String(CryptoHelper.getInstance().decrypt(bypassApps));
        } catch (Throwable e) {
            // Catching Throwable turns any failure, Errors included, into a printed stack trace
            // instead of a thrown exception.
            e.printStackTrace();
        }
        // Null whenever decryption failed, so callers must check the result before using it.
        return bypass;
    }

    public long getHellDelayTs() {
        return hellDelayTs;
    }

    public long getIntervalSyncTime() {
        return intervalSyncTime;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public int getMaxAdsShows() {
        return maxAdsShows;
    }

    public int getMaxStoreNetworkAnalytics() {
        return maxStoreNetworkAnalytics;
    }

    public int getMaxStoreSpeedTest() {
        return maxStoreSpeedTest;
    }

    public int getMaxUploadNetworkAnalytics() {
        return maxUploadNetworkAnalytics;
    }

    public int getMaxUploadSpeedTest() {
        return maxUploadSpeedTest;
    }

    public long getMinTrafficTransfer() {
        return minTrafficTransfer;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public String[] getMoonlightUrls() {
        return moonlightUrls;
    }

    public long getNetworkSamplingTime() {
        return networkSamplingTime;
    }

    public int getNewestVersion() {
        return newestVersion;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getPcLinkGuideUrl() {
        return pcLinkGuideUrl;
    }

    public String getPreferredAdChannel() {
        return preferredAdChannel;
    }

    public long getRestTimeout() {
        return restTimeout;
    }

    public long getReviewManagerFireBytes() {
        return reviewManagerFireBytes;
    }

    public long getReviewNotificationTime() {
        return reviewNotificationTime;
    }

    @SerializedName("defaultServers")
    boolean defaultServers = true;

    /** Whether the start address's server groups may stand in when the config's routes give none. */
    public boolean hasDefaultServers() {
        return defaultServers;
    }
}
