/*
 * Gson-serialized record of traffic statistics for one connection, identified by a random UUID.
 * Each new instance gets a fresh uuid, the current time as connectTs and empty upload and download
 * lists, and setters then fill in the totals, peak speeds, cidr and last proxy. equals and
 * hashCode use only uuid, so two records are equal only when they share an id, whatever their
 * counters.
 */
package app.config;

import android.text.TextUtils;

import app.settings.StringDecoder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class NetworkInfo {
    static {
        new NetworkInfo();
    }

    @SerializedName("uuid")
    private String uuid = UUID.randomUUID().toString();

    @SerializedName("uploadBytes")
    private List<Long> uploadBytes;

    @SerializedName("downloadBytes")
    private List<Long> downloadBytes;

    @SerializedName("analyticTs")
    private long analyticTs;

    @SerializedName("uploadTotal")
    private long uploadTotal;

    @SerializedName("downloadTotal")
    private long downloadTotal;

    @SerializedName("cidr")
    private String cidr = "";
    @SerializedName("maxNetworkUploadSpeed")
    private long maxNetworkUploadSpeed;

    @SerializedName("maxNetworkDownloadSpeed")
    private long maxNetworkDownloadSpeed;

    @SerializedName("connectTs")
    private long connectTs = System.currentTimeMillis();
    @SerializedName("lp")
    private String lastProxy = StringDecoder.decode("");

    public NetworkInfo() {
        uploadBytes = new ArrayList<>();
        downloadBytes = new ArrayList<>();
    }

    public long getAnalyticTs() {
        return analyticTs;
    }

    public void setAnalyticTs(long analyticTs) {
        this.analyticTs = analyticTs;
    }

    public void setCidr(String cidr) {
        this.cidr = cidr;
    }

    public String getLastProxy() {
        return lastProxy;
    }

    public void setLastProxy(String lp) {
        // A null or empty argument falls back to the same decoded default as the field
        // initializer.
        this.lastProxy = TextUtils.isEmpty(lp) ? StringDecoder.decode("") : lp;
    }

    public void setSessionTime(long sessionTime) {

    }

    public long getMaxNetworkUploadSpeed() {
        return maxNetworkUploadSpeed;
    }

    public void setMaxNetworkUploadSpeed(long maxNetworkUploadSpeed) {
        this.maxNetworkUploadSpeed = maxNetworkUploadSpeed;
    }

    public long getMaxNetworkDownloadSpeed() {
        return maxNetworkDownloadSpeed;
    }

    public void setMaxNetworkDownloadSpeed(long maxNetworkDownloadSpeed) {
        this.maxNetworkDownloadSpeed = maxNetworkDownloadSpeed;
    }

    public String getCidr() {
        return cidr;
    }

    public void setUploadTotal(long uploadTotal) {
        this.uploadTotal = uploadTotal;
    }

    public void setDownloadTotal(long downloadTotal) {
        this.downloadTotal = downloadTotal;
    }

    public long getConnectTs() {
        return connectTs;
    }

    public void setConnectTs(long connectTs) {
        this.connectTs = connectTs;
    }

    @Override
    public String toString() {
        // Joins a decoded label with each field in declaration order; the lists print through
        // List.toString.
        return StringDecoder.decode("") + uuid + '\'' +
                StringDecoder.decode("") + uploadBytes +
                StringDecoder.decode("") + downloadBytes +
                StringDecoder.decode("") + analyticTs +
                StringDecoder.decode("") + uploadTotal +
                StringDecoder.decode("") + downloadTotal +
                StringDecoder.decode("") + cidr + '\'' +
                StringDecoder.decode("") + maxNetworkUploadSpeed +
                StringDecoder.decode("") + maxNetworkDownloadSpeed +
                StringDecoder.decode("") + connectTs +
                StringDecoder.decode("") + lastProxy +
                '}';
    }

    @Override
    public int hashCode() {
        // Hashes uuid alone, which keeps it consistent with equals.
        return Objects.hash(uuid);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass never equals a NetworkInfo.
        if (obj == null || NetworkInfo.class != obj.getClass()) {
            return false;
        }
        NetworkInfo networkInfo = (NetworkInfo) obj;
        return Objects.equals(uuid, networkInfo.uuid);
    }

}
