/*
 * Inflates a subscription purchase panel and wires its clicks to a SubscriptionFragment reached
 * through purchaseListener. Every handler casts that listener to ProClickListener and reads its
 * fragment, so setOnClickListener must be given a ProClickListener before the first tap; a null or
 * other listener makes the tap throw. The three label taps pass a localized string to the
 * presenter's reportError. The buy tap picks a product id from the checked period segment and
 * starts BillingProcessor.subscribe with the fragment's activity.
 */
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

import com.anjlab.android.iab.v3.BillingProcessor;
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
     * Each constructor ends in initViews, so the child views exist whether the view is built in
     * code or inflated from XML.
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
     * Final, so no subclass can override a method the constructors call.
     */
    public final void initViews() {
        // Passing this as the root attaches the inflated children to this view, which is what lets
        // the findViewById calls below find them.
        inflate(getContext(), R.layout.layout_subscription_pro, this);

        termsLabel = findViewById(R.id.layout_subscription_pro_user_terms_label);
        // The listener field is read at tap time, not here, so a listener set after construction
        // is still used.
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
            PurchaseListener listener = purchaseListener;
            // 0 for the monthly plan, 1 for the yearly plan
            int period = periodTypeGroup.getCheckedRadioButtonId() == R.id.layout_subscription_pro_period_month_button ? 0 : 1;
            SubscriptionFragment fragment = ((ProClickListener) listener).fragment;
            // Stored on the fragment before subscribe starts, and set the same way whichever
            // product is bought.
            fragment.selectedOption = "3";
            BillingProcessor billing = fragment.billingProcessor;
            Activity activity = fragment.getActivity();
            String productId;
            if (period == 0) {
                productId = "com.calvivo.app.one_month_pro";
            } else {
                productId = "com.calvivo.app.one_year_pro";
            }
            // The fragment must be attached, because getActivity returns null otherwise.
            billing.subscribe(activity, productId);
        });
    }

    /**
     * Takes a PurchaseListener, so this overloads rather than replaces View.setOnClickListener;
     * the view's own click listener is untouched.
     */
    public void setOnClickListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    /**
     * Declares no methods, so the handlers above depend on the cast to ProClickListener.
     */
    public interface PurchaseListener {
    }
}
