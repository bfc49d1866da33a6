// Plain stand-in for the billing library, which is not rebuilt here.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;

    /**
     * Takes the sku itself; the library parses purchase JSON.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return sku;
    }
}
