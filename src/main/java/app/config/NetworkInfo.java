package app.config;

import android.text.TextUtils;

import app.settings.StringDecoder;
import app.json.core.annotation.JsonKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class NetworkInfo {
    static {
        new NetworkInfo();
    }

    @JsonKey("uuid")
    private String uuid = UUID.randomUUID().toString();

    @JsonKey("uploadBytes")
    private List<Long> uploadBytes;

    @JsonKey("downloadBytes")
    private List<Long> downloadBytes;

    @JsonKey("analyticTs")
    private long analyticTs;

    @JsonKey("uploadTotal")
    private long uploadTotal;

    @JsonKey("downloadTotal")
    private long downloadTotal;

    @JsonKey("cidr")
    private String cidr = "";
    @JsonKey("maxNetworkUploadSpeed")
    private long maxNetworkUploadSpeed;

    @JsonKey("maxNetworkDownloadSpeed")
    private long maxNetworkDownloadSpeed;

    @JsonKey("connectTs")
    private long connectTs = System.currentTimeMillis();
    @JsonKey("lp")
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
        return Objects.hash(uuid);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || NetworkInfo.class != obj.getClass()) {
            return false;
        }
        NetworkInfo networkInfo = (NetworkInfo) obj;
        return Objects.equals(uuid, networkInfo.uuid);
    }

}
