/*
 * Holds one tested node as Gson maps it from JSON, with each field bound to the key in its
 * @SerializedName. Setters fill domain, region, speeds, ping and times, and only score, region and
 * created time have getters. Equality and hash both use the domain alone, so sets and maps keep
 * one entry per domain.
 */
package app.settings.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/** A tested node: its domain, region, speeds, ping and times; nodes with the same domain are the same node. */
public class NetworkInfo {
    @SerializedName("domain")
    String domain;
    @SerializedName("region")
    String region;
    @SerializedName("score")
    long score;
    @SerializedName("rxSpeed")
    long rxSpeed;
    @SerializedName("txSpeed")
    long txSpeed;
    @SerializedName("ping")
    long ping;
    @SerializedName("createdTime")
    long createdTime;
    @SerializedName("updatedTime")
    long updatedTime;

    public long getScore() {
        return score;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setRxSpeed(long rxSpeed) {
        this.rxSpeed = rxSpeed;
    }

    public void setTxSpeed(long txSpeed) {
        this.txSpeed = txSpeed;
    }

    public void setPing(long ping) {
        this.ping = ping;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals makes two nodes with null domains equal, and instanceof lets a subclass
        // instance match too.
        return o instanceof NetworkInfo && Objects.equals(domain, ((NetworkInfo) o).domain);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(domain);
    }
}
