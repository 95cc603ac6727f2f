/*
 * A store item tied to one SKU; when the store base class reports a successful purchase, it passes
 * its linked product's id to the activity's purchaseSuccess.
 */
package com.prileren.jewels;

import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.Goods;

public class HintGoods extends Goods {

    private Product product;
    private JewelsActivity activity;

    public HintGoods(JewelsActivity activity, String sku, Product product) {
        super(sku);
        this.product = product;
        this.activity = activity;
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        activity.purchaseSuccess(product.getId());
    }
}
