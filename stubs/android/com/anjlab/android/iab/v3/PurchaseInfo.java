/*
 * Stand-in for the anjlab in-app billing library's PurchaseInfo (com.anjlab.android.iab.v3), whose
 * host, the Play Store's billing service, can't be had here: what the store says of a purchase.
 */
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final PurchaseData purchaseData;

    public PurchaseInfo(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
