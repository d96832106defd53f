package com.calvivo.app.ui.getting_subscription;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import c.b.a.a.a.c_2;
import c.b.a.a.a.g_2;
import app.ui.subscription.BillingListener;
import app.ui.subscription.ProClickListener;
import app.ui.subscription.SubscriptionFragment;
import app.ui.subscription.SubscriptionPresenter;
import app.ui.subscription.SubscriptionPresenterImpl;

import com.calvivo.app.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class SubscriptionProView extends ConstraintLayout {

    public TextView termsLabel = null;
    public TextView privacyLabel = null;
    public TextView detailsLabel = null;
    public SegmentedGroup periodTypeGroup = null;
    public TextView buyButton = null;

    public PurchaseListener purchaseListener = null;

    /**
     * Every constructor calls initViews, so the views are wired whether the view is built in code
     * or inflated from XML.
     */
    public SubscriptionProView(Context context) {
        super(context);
        initViews();
    }

    public SubscriptionProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SubscriptionProView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Final because it runs from the constructors, where an override would run before subclass
     * fields are set. The click handlers cast purchaseListener to ProClickListener, so one must be
     * set before any tap or the handlers throw.
     */
    public final void initViews() {
        inflate(getContext(), R.layout.layout_subscription_pro, this);

        termsLabel = findViewById(R.id.layout_subscription_pro_user_terms_label);
        termsLabel.setOnClickListener((view) -> {
            SubscriptionFragment fragment = ((ProClickListener) purchaseListener).fragment;
            SubscriptionPresenter presenter = fragment.presenter;
            String text = fragment.getString(R.string.user_terms);
            ((SubscriptionPresenterImpl) presenter).reportError(text);
        });

        privacyLabel = findViewById(R.id.layout_subscription_pro_privacy_police_label);
        privacyLabel.setOnClickListener((view) -> {
            SubscriptionFragment fragment = ((ProClickListener) purchaseListener).fragment;
            SubscriptionPresenter presenter = fragment.presenter;
            String text = fragment.getString(R.string.privacy_policy);
            ((SubscriptionPresenterImpl) presenter).reportError(text);
        });

        detailsLabel = findViewById(R.id.layout_subscription_pro_details_label);
        detailsLabel.setOnClickListener((view) -> {
            SubscriptionFragment fragment = ((ProClickListener) purchaseListener).fragment;
            SubscriptionPresenter presenter = fragment.presenter;
            String text = fragment.getString(R.string.subscription_details_pro);
            ((SubscriptionPresenterImpl) presenter).reportError(text);
        });

        periodTypeGroup = findViewById(R.id.layout_subscription_pro_period_types_buttons);

        buyButton = findViewById(R.id.layout_subscription_pro_buy_button);
        buyButton.setOnClickListener((view) -> {
            // Any checked id other than the month button selects the yearly plan, including no
            // selection (-1).
            PurchaseListener listener = purchaseListener;
            // 0 for the monthly plan, 1 for the yearly plan
            int period = periodTypeGroup.getCheckedRadioButtonId() == R.id.layout_subscription_pro_period_month_button ? 0 : 1;
            SubscriptionFragment fragment = ((ProClickListener) listener).fragment;
            // Set before the billing checks, so it changes even when billing.d() is false and
            // nothing is bought.
            fragment.subscriptionType = "3";
            c_2 billing = fragment.billing;
            Activity activity = fragment.getActivity();
            String productId;
            if (period == 0) {
                productId = "com.calvivo.app.one_month_pro";
            } else {
                productId = "com.calvivo.app.one_year_pro";
            }
            // The purchase flow runs only when billing.d() returns true; otherwise the tap does
            // nothing.
            if (billing.d() && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty("subs")) {
                try {
                    String payload = "subs:" + productId;
                    billing.a(payload);
                    c.a.c.a.a_2.a_3.a_4 service = (c.a.c.a.a_2.a_3.a_4) billing.b_4;
                    Bundle bundle = service.a(3, billing.c_4, productId, "subs", payload);
                    // A null bundle ends the attempt without any error report.
                    if (bundle == null) {
                        return;
                    }
                    int responseCode = bundle.getInt("RESPONSE_CODE");
                    if (responseCode == 0) {
                        PendingIntent buyIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
                        if (activity != null && buyIntent != null) {
                            // The result arrives in the activity's onActivityResult under request
                            // code 32459, so that activity must pass it on.
                            activity.startIntentSenderForResult(buyIntent.getIntentSender(), 32459, new Intent(),
                                    0, 0, 0);
                            return;
                        }
                        // A success code with no activity or no buy intent is reported as 103.
                        billing.a(103, null);
                        return;
                    }
                    // In Play Billing v3, 0 means success and 7 means already owned. Every other
                    // code is reported as 101.
                    if (responseCode != 7) {
                        billing.a(101, null);
                        return;
                    }
                    // The item is already owned: refresh the cache if needed and report the existing purchase
                    if (!billing.e.a(productId) && !billing.f.a(productId)) {
                        billing.g();
                    }
                    g_2 details = billing.a(productId, billing.e);
                    if (!billing.a(details)) {
                        Log.i("iabv3", "Invalid or tampered merchant id!");
                        billing.a(104, null);
                        return;
                    }
                    // With no billing.g set, the owned purchase is validated but nobody is
                    // notified.
                    if (billing.g == null) {
                        return;
                    }
                    // Falls back to billing.f when billing.e has no entry for the product.
                    if (details == null) {
                        details = billing.a(productId, billing.f);
                    }
                    ((BillingListener) billing.g).a(productId, details);
                } catch (Exception e) {
                    // Any exception in the flow is reported as 110 with its cause, including a
                    // failed cast of billing.b_4.
                    Log.e("iabv3", "Error in purchase", e);
                    billing.a(110, e);
                }
            }
        });
    }

    /**
     * This overloads View.setOnClickListener rather than overriding it. It only stores the
     * listener used by the click handlers above and registers no click on this view.
     */
    public void setOnClickListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public interface PurchaseListener {
    }
}
