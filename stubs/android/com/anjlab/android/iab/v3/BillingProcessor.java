/*
 * Stand-in for the anjlab in-app billing library's BillingProcessor (com.anjlab.android.iab.v3),
 * whose host, the Play Store's billing service, can't be had here. It answers unpaid: subscribe
 * records the request and buys nothing; only a test's own call to completePurchaseForTest
 * completes a requested purchase.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;
    private final List<String> ownedSubscriptions = new ArrayList<>();
    private boolean initialized;
    private String requestedProductId;

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
    }

    /** The stand-in is itself the billing service. */
    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /**
     * Calls onBillingInitialized at once on the caller's thread, unlike the library, which calls
     * it once its connection to the Play Store billing service is made.
     */
    public void initialize() {
        initialized = true;
        if (handler != null) {
            handler.onBillingInitialized();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Records the request; the purchase is completed by nobody but a test. */
    public boolean subscribe(Activity activity, String productId) {
        if (!initialized) {
            return false;
        }
        requestedProductId = productId;
        return true;
    }

    /**
     * Always empty here, unlike the library, which lists the products it has recorded as bought.
     */
    public List<String> listOwnedProducts() {
        return new ArrayList<>();
    }

    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>(ownedSubscriptions);
    }

    /** Purchase results come from the Play Store's screen, which never opens here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        initialized = false;
        requestedProductId = null;
    }

    /**
     * For tests only: completes the purchase the processor was last asked for, as the Play Store
     * would after the person paid, and tells its handler. Returns false when nothing was asked.
     */
    public static boolean completePurchaseForTest(BillingProcessor processor) {
        String productId = processor.requestedProductId;
        if (!processor.initialized || productId == null) {
            return false;
        }
        processor.requestedProductId = null;
        processor.ownedSubscriptions.add(productId);
        TransactionDetails details = new TransactionDetails(
                new PurchaseInfo(new PurchaseData(productId, UUID.randomUUID().toString())));
        if (processor.handler != null) {
            processor.handler.onProductPurchased(productId, details);
        }
        return true;
    }
}
