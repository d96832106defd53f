/*
 * Holds the SubscriptionFragment for the pro view; onCreateView passes a new instance to
 * proView.setOnClickListener.
 */
package app.ui.subscription;

import com.calvivo.app.ui.getting_subscription.SubscriptionProView;

public class ProClickListener implements SubscriptionProView.PurchaseListener {

    public final SubscriptionFragment fragment;

    public ProClickListener(SubscriptionFragment fragment) {
        this.fragment = fragment;
    }
}
