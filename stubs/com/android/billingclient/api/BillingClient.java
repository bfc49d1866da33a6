// Plain stand-in for the billing library, which is not rebuilt here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    private static final List<Purchase> HISTORY = new ArrayList<>();
    private boolean ready;

    public static class Builder {
        /**
         * Listener dropped; the library's builder keeps it.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Test hooks only; nothing in the app calls these.
    public static void addPurchaseHistoryRecord(Purchase purchase) {
        HISTORY.add(purchase);
    }

    public static void clearPurchaseHistory() {
        HISTORY.clear();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Reports OK at once; the library connects asynchronously.
        ready = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<>(HISTORY));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Always unavailable; the library launches a purchase flow.
        return BillingResponse.BILLING_UNAVAILABLE;
    }
}
