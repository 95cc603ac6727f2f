package com.dm.doodlestorelibrary;

import com.android.billingclient.api.Purchase;

/**
 * Stand-in for the publisher's store library: an item for sale, told when it was paid for.
 */
public class Goods {
    private final String sku;

    public Goods(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public void onPurchaseSuccess(Purchase purchase) {
    }
}
