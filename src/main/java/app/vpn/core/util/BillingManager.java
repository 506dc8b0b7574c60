/*
 * Wraps a single BillingClient for one Activity. init must run first: it builds the client with
 * the purchases listener and pending purchases enabled, starts connecting, and keeps the state
 * listener so reconnect and resume can start again with it. Every other method uses the client and
 * throws a NullPointerException before init. Product lookups and acknowledgements pass their
 * listeners straight through, while the SKU details listener given to init is only stored for
 * getSkuDetailsListener. pause and resume bracket the screen being hidden, so a connection lost in
 * between is restarted once on return.
 */
package app.vpn.core.util;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashSet;
import java.util.List;

/** The screen's connection to Play Billing: owned purchases, product details and the purchase flow. */
public class BillingManager {
    /**
     * Same value as BillingClient.SkuType.INAPP, so only in-app purchases are queried, not
     * subscriptions.
     */
    private static final String SKU_TYPE_INAPP = "inapp";

    private final Activity activity;
    private BillingClient client;
    private BillingClientStateListener stateListener;
    private SkuDetailsResponseListener skuDetailsListener;
    private boolean paused;

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    public void init(BillingClientStateListener stateListener, SkuDetailsResponseListener skuDetailsListener,
                     PurchasesUpdatedListener purchasesListener) {
        this.stateListener = stateListener;
        this.skuDetailsListener = skuDetailsListener;
        client = BillingClient.newBuilder(activity).setListener(purchasesListener).enablePendingPurchases().build();
        client.startConnection(stateListener);
    }

    /** The owned in-app purchases, or null when billing is not connected. */
    public HashSet<Purchase> queryPurchases() {
        List<Purchase> purchases = client.queryPurchases(SKU_TYPE_INAPP);
        return purchases == null ? null : new HashSet<>(purchases);
    }

    public void acknowledge(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        client.acknowledgePurchase(params, listener);
    }

    public void consume(String purchaseToken) {
        // The callback is empty, so the caller learns nothing of whether consumption worked.
        client.consumeAsync(purchaseToken, (result, token) -> { });
    }

    public void launchBillingFlow(Activity activity, SkuDetails skuDetails, String accountId) {
        client.launchBillingFlow(activity, skuDetails);
    }

    public void reconnect() {
        client.startConnection(stateListener);
    }

    public void pause() {
        paused = true;
    }

    /** After a pause, reconnects if the connection was lost meanwhile. */
    public void resume() {
        if (paused && !client.isReady()) reconnect();
        // Cleared after the check, so a resume with no pause before it never reconnects.
        paused = false;
    }

    public void querySkuDetails(String skuType, List<String> skus, SkuDetailsResponseListener listener) {
        client.querySkuDetailsAsync(skuType, skus, listener);
    }

    public SkuDetailsResponseListener getSkuDetailsListener() {
        return skuDetailsListener;
    }
}
