/*
 * Verifies purchases with the server and reports the outcome for the subscription screen. register
 * shares events 101 and 102 with true and unregisters itself, while bindView shares them with
 * false, subscribes to event 216 and hands itself to the view. verifyPurchase sends the profile
 * id, purchase token, product id, a signed account id and the selected option to
 * ApiRepository.setPremiumStatus. On success it tracks an AppsFlyer purchase event, shows a
 * success toast and shares event 199, and on any failure it calls the fragment's showError.
 */
package app.ui.subscription;

import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import app.api.ApiRepository;
import app.events.RxEventBus;
import app.security.SecurityUtils;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;

import androidx.collection.ArrayMap;

import java.util.Map;

public class SubscriptionPresenterImpl implements SubscriptionPresenter {

    public SubscriptionView view;
    public RxEventBus eventBus;
    public ApiRepository apiService;

    public SubscriptionPresenterImpl(SubscriptionView view) {
        this.view = view;
        eventBus = RxEventBus.getInstance();
        apiService = ApiRepository.getInstance();
    }

    @Override
    public void register() {
        eventBus.share(101, true);
        eventBus.share(102, true);

        // Receives the same presenter that bindView passes to subscribeLast.
        eventBus.unregister(this);
    }

    @Override
    public void bindView() {
        eventBus.share(101, false);
        eventBus.share(102, false);
        // Subscribed on every bindView, that is on each resume; the register calls on start and
        // pause pass this presenter to unregister.
        eventBus.subscribeLast(216,
                this, (eventCode) -> ((SubscriptionFragment) view).onEventReceived((Integer) eventCode));

        view.setPresenter(this);
    }

    /**
     * Expects details.purchaseInfo.purchaseData to be non-null, which BillingListener checks
     * before calling.
     */
    public void verifyPurchase(TransactionDetails details, String productId, String selectedOption) {
        final String uuid = PreferencesData.getProfileId();
        // The signed profile id is what goes to the server as the account id.
        String accId = SecurityUtils.sign(uuid, "SALT_PLACEHOLDER");
        String token = details.purchaseInfo.purchaseData.purchaseToken;
        Crashlytics.log(Log.INFO, "IN_APP_PURCHASE_TAG", "Purchased by id=" + uuid
                + ", subscriptionId=" + productId
                + ", selected=" + selectedOption);
        apiService.setPremiumStatus(
                uuid,
                token,
                productId,
                accId,
                selectedOption)
                .subscribe((BaseResponse response) -> {
                            // A response with isSuccess false goes to showError with its error
                            // text, not to the error callback below.
                            if (response.isSuccess()) {
                                Map<String, Object> eventValues = new ArrayMap<>();
                                eventValues.put("af_content_id",
                                        details.purchaseInfo.purchaseData.productId);
                                eventValues.put("af_currency",
                                        "");
                                // Stays 0.0 for a product id not listed below, and then no
                                // af_revenue is added; the one-year pro id, for example, sets
                                // 44.99 and adds af_revenue 44.99.
                                double price = 0.0d;
                                switch (details.purchaseInfo.purchaseData.productId) {
                                    case "com.calvivo.app.one_month_premium":
                                        price = 3.49;
                                        break;
                                    case "com.calvivo.app.one_year_premium":
                                        price = 29.90;
                                        break;
                                    case "com.calvivo.app.one_month_pro":
                                        price = 5.99;
                                        break;
                                    case "com.calvivo.app.one_year_pro":
                                        price = 44.99;
                                        break;
                                }
                                // A tolerance compare on the double: every listed price passes it
                                // and only the 0.0 default fails.
                                if (price > 0.000001d)
                                    eventValues.put("af_revenue",
                                            price);
                                AppsFlyerLib.getInstance().trackEvent(App.instance,
                                        "af_purchase",
                                        eventValues);
                                // Casts the view to SubscriptionFragment, so this presenter works
                                // only with that view.
                                Toast.makeText(((SubscriptionFragment) this.view).getContext(), ((SubscriptionFragment) this.view).getString(R.string.fragment_getting_subscription_success), Toast.LENGTH_LONG).show();
                                eventBus.share(199, null);
                            } else
                                ((SubscriptionFragment) view).showError(response.getError());
                        }
                        ,/**On error attempt*/
                        error -> ((SubscriptionFragment) view).showError(error.getLocalizedMessage())
                );
    }

    /**
     * Shares event 223 on the bus with the error text as payload.
     */
    public void reportError(String errorText) {
        eventBus.share(223, errorText);
    }
}
