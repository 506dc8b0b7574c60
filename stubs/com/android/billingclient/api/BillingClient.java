// Stand-in for Google Play Billing (com.android.billingclient:billing 4.x), called members only.
// Nothing is paid: no purchase is owned and a purchase flow ends cancelled, unless a test sets
// owned purchases with BillingClient.setOwnedPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final List<Purchase> owned = new ArrayList<>();

    /** What the device's account owns; empty unless a test sets it. */
    public static synchronized void setOwnedPurchases(List<Purchase> purchases) {
        owned.clear();
        owned.addAll(purchases);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike the library's build, which throws IllegalArgumentException when no listener is
         * set or enablePendingPurchases was not called, this stub builds in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public boolean isReady() {
        return connected;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        connected = false;
    }

    /** The owned purchases of the given type, or null when not connected. */
    public List<Purchase> queryPurchases(String skuType) {
        // skuType is ignored in this stub, which returns every owned purchase, whereas the library
        // returns only purchases of the asked type.
        if (!connected) return null;
        synchronized (BillingClient.class) {
            return new ArrayList<>(owned);
        }
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener responseListener) {
        handler.post(() -> {
            if (!connected) {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
                return;
            }
            List<SkuDetails> details = new ArrayList<>();
            // Every asked SKU gets details in this stub, whereas the library answers only for
            // products set up in the Play Console.
            for (String sku : skus) details.add(new SkuDetails(sku, skuType));
            responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
        });
    }

    /** The purchase flow ends without payment. */
    public BillingResult launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        if (!connected) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = isOwned(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        if (responseListener != null) handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(code)));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener responseListener) {
        int code;
        synchronized (BillingClient.class) {
            code = owned.removeIf(p -> p.getPurchaseToken().equals(purchaseToken))
                    ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        handler.post(() -> responseListener.onConsumeResponse(result(code), purchaseToken));
    }

    private static synchronized boolean isOwned(String token) {
        for (Purchase p : owned) if (p.getPurchaseToken().equals(token)) return true;
        return false;
    }
}
