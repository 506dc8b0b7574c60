/*
 * Gson-serialized profile of a signed-in Google account, plus ad-removal and subscription fields.
 * The GoogleSignInAccount constructor and updateFrom pass the account's values to the setters in
 * the same order, and only the photo value is null-checked before it is converted to a string. The
 * subscription fields (accountId, plan, start and expire times, dedicated) are filled from JSON or
 * by their own setters.
 */
package app.config;

import android.accounts.Account;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.gson.annotations.SerializedName;

public class AccountProfile {
    @SerializedName("displayName")
    private String displayName;

    @SerializedName("photoUrl")
    private String photoUrl;

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isRemoveAds() {
        return removeAds;
    }

    /**
     * Gson uses this no-argument constructor, so field initializers run and removeAds stays false
     * when the JSON lacks isRemoveAd.
     */
    public AccountProfile() {
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    @SerializedName("email")
    private String email;

    /**
     * The JSON key isRemoveAd differs from the field name, and both getter and setter use the
     * field.
     */
    @SerializedName("isRemoveAd")
    private boolean removeAds = false;

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Gson serializes the android Account through its fields under the key account.
     */
    @SerializedName("account")
    private Account account;

    public void setId(String id) {
    }
    public void setIdToken(String idToken) {
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRemoveAds(boolean removeAds) {
        this.removeAds = removeAds;
    }

    /**
     * acct must be non-null; the first getter call on it would throw otherwise.
     */
    public AccountProfile(GoogleSignInAccount acct) {
        setAccount(acct.i());
        setDisplayName(acct.n());
        setId(acct.p());
        setIdToken(acct.q());
        setEmail(acct.o());
        setServerAuthCode(acct.r());
        setGivenName(acct.v());
        // The null check keeps toString from being called on a missing photo value.
        if (acct.w() != null) {
            setPhotoUrl(acct.w().toString());
        }
        setFamilyName(acct.G());
        setGrantedFlag(acct.H());
    }

    public void setServerAuthCode(String serverAuthCode) {
    }

    public void setFamilyName(String familyName) {
    }

    public void setGivenName(String givenName) {
    }

    public void setGrantedFlag(boolean grantedCheck) {
    }

    /**
     * Refreshes an existing profile; removeAds and the subscription fields are not touched and
     * keep their values.
     */
    public void updateFrom(GoogleSignInAccount acct) {
        setAccount(acct.i());
        setDisplayName(acct.n());
        setId(acct.p());
        setIdToken(acct.q());
        setEmail(acct.o());
        setServerAuthCode(acct.r());
        setGivenName(acct.v());
        if (acct.w() != null) {
            setPhotoUrl(acct.w().toString());
        }
        setFamilyName(acct.G());
        setGrantedFlag(acct.H());
    }

    @SerializedName("accountId")
    private String accountId;
    @SerializedName("expireTime")
    private long expireTime;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("plan")
    private String plan;
    @SerializedName("dedicated")
    private boolean dedicated;

    public String getAccountId() {
        return accountId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setDedicatedEnabled(boolean dedicated) {
        this.dedicated = dedicated;
    }
}
