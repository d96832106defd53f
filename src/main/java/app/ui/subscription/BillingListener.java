/*
 * Receives the billing library's callbacks for SubscriptionFragment. A completed purchase with
 * full purchase data goes to the presenter's verifyPurchase together with the fragment's selected
 * option. The other callbacks only write log lines, and a restored history logs the counts and
 * each id of owned products and subscriptions.
 */
package app.ui.subscription;

import app.util.Logger;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class BillingListener implements BillingProcessor.IBillingHandler {

    public final SubscriptionFragment fragment;

    public BillingListener(SubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Logger.logError(SubscriptionFragment.TAG, "onProductPurchased: " + productId);
        // verifyPurchase reads details.purchaseInfo.purchaseData without checks, so a purchase
        // missing any of these three is dropped here with only the log line above.
        if (details!=null&&
                details.purchaseInfo!=null&&
                details.purchaseInfo.purchaseData!=null)
            ((SubscriptionPresenterImpl)fragment.presenter).verifyPurchase(details, productId, fragment.selectedOption);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Logger.logError(SubscriptionFragment.TAG, "onBillingError: " + Integer.toString(errorCode));
    }

    @Override
    public void onBillingInitialized() {
        Logger.logError(SubscriptionFragment.TAG, "onBillingInitialized");
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Logger.logError(SubscriptionFragment.TAG, "onPurchaseHistoryRestored");
        Logger.logError(SubscriptionFragment.TAG,
                "mBillingProcessor.listOwnedProducts().size(): "+ fragment.billingProcessor.listOwnedProducts().size());
        Logger.logError(SubscriptionFragment.TAG,
                "mBillingProcessor.listOwnedSubscriptions().size(): "+ fragment.billingProcessor.listOwnedSubscriptions().size());

        // Reads fragment.billingProcessor, which onCreateView assigns before calling initialize.
        for (String productId : fragment.billingProcessor.listOwnedProducts())
            Logger.logError(SubscriptionFragment.TAG, "Owned Managed Product: " + productId);

        for (String productId : fragment.billingProcessor.listOwnedSubscriptions())
            Logger.logError(SubscriptionFragment.TAG, "Owned Subscription: " + productId);
    }
}
