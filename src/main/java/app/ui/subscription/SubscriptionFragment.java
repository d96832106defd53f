/*
 * Shows the subscription screen and owns the BillingProcessor used for in-app billing.
 * onCreateView finds the pro and back views, makes back clicks share event 199, warns by toast
 * when the billing service is unavailable but still creates and initializes the processor with a
 * BillingListener, and creates the presenter last. Activity results go to the processor, and
 * purchases reported to BillingListener are verified by SubscriptionPresenterImpl, which reports
 * failures through showError. The presenter is registered on start and pause and bound on resume,
 * and the processor is released on destroy.
 */
package app.ui.subscription;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.ui.BaseFragment;
import app.util.AppHelper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.jakewharton.rxbinding2.view.RxView;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.ui.getting_subscription.SubscriptionProView;

public class SubscriptionFragment extends BaseFragment implements SubscriptionView {

    public static final String TAG = SubscriptionFragment.class.getName();

    public SubscriptionPresenter presenter;
    public View rootView;
    public ImageView backImageView;
    public SubscriptionProView proView;

    /**
     * Read when a purchase arrives and sent to the server with it; volatile so a write from
     * another thread is visible to that read.
     */
    public volatile String selectedOption;

    public BillingProcessor billingProcessor;

    @Override
    public void onStart() {
        super.onStart();
        // Works because onCreateView, which creates the presenter, runs before onStart.
        this.presenter.register();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.bindView();
    }

    /** Shows the bars again when the screen is left (onStart shows them before onResume hides them). */
    @Override
    public void onPause() {
        super.onPause();
        this.presenter.register();
    }

    @Override
    public void setPresenter(SubscriptionPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Called by the presenter's handler for event 216 with the payload cast to Integer.
     */
    public void onEventReceived(int eventCode) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_getting_subscription, container, false);
        proView = rootView.findViewById(R.id.fragment_getting_subscription_pro_view);
        proView.setOnClickListener(new ProClickListener(this));

        backImageView = rootView.findViewById(R.id.fragment_getting_subscription_back_image_view);
        // The presenter is read at click time, after it is created at the end of this method; the
        // cast assumes a SubscriptionPresenterImpl.
        RxView.clicks(backImageView).
                subscribe(o -> ((SubscriptionPresenterImpl) this.presenter).eventBus.share(199, null));

        // Only warns; the processor below is still created and initialized.
        if (!BillingProcessor.isIabServiceAvailable(getContext())) {
            AppHelper.showToast(App.instance, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        // The BillingListener gets this fragment so its callbacks can read billingProcessor,
        // presenter and selectedOption.
        billingProcessor = new BillingProcessor(getContext(), "", "", new BillingListener(this));
        billingProcessor.initialize();
        // bindView is not called here, so the first setPresenter from the presenter happens when
        // onResume binds.
        this.presenter = new SubscriptionPresenterImpl(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // unbind from the in-app billing service if it was bound
        if (billingProcessor != null && billingProcessor.isInitialized()) {
            // The null check also covers a fragment destroyed before onCreateView ran.
            billingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding lets the billing library finish a purchase flow it started and then call
        // BillingListener.
        billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_getting_subscription_title;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    /**
     * Formats errorText into the error string resource and shows it as a long toast; needs the
     * fragment to be attached for its context.
     */
    public void showError(String errorText) {
        Toast.makeText(getContext(),
                getString(R.string.fragment_getting_subscription_error, errorText), Toast.LENGTH_LONG).show();
    }
}
