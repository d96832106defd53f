/*
 * Stand-in for the anjlab in-app billing library's TransactionDetails
 * (com.anjlab.android.iab.v3), whose host, the Play Store's billing service, can't be had here: a
 * completed purchase.
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
