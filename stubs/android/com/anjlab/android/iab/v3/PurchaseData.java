/*
 * Stand-in for the anjlab in-app billing library's PurchaseData (com.anjlab.android.iab.v3), whose
 * host, the Play Store's billing service, can't be had here: the product bought and the purchase
 * token.
 */
package com.anjlab.android.iab.v3;

/**
 * Holds only two fields, while the library's also carries order id, purchase time and state.
 */
public class PurchaseData {
    public final String productId;
    public final String purchaseToken;

    public PurchaseData(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
