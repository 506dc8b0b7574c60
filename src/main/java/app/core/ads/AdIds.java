package app.core.ads;

/** The banner ad unit ids in use; the AdMob one comes from the remote config at start-up. */
public class AdIds {
    /**
     * Both fields are static and mutable, and each is null until assigned.
     */
    public static String tencentBannerId;
    public static String admobBannerId;
}
