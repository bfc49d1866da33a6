// Plain stand-in for the billing library, which is not rebuilt here.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(int responseCode);
}
