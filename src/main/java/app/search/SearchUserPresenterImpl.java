/*
 * Builds a signed search request from the phone, e-mail or name it is given and sends it through
 * ApiRepository. Request progress is tied to id 100 on RxEventBus. SecurityUtils.startRequest is
 * called with that id first, and 100 is shared as false when the call ends, with or without error.
 * Results go out as event 208, which SearchResultPresenterImpl listens for. An empty result for a
 * phone or e-mail instead opens an SMS or e-mail invite from the fragment.
 */
package app.search;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.api.ApiRepository;
import app.api.RxTransformers;
import app.events.RxEventBus;
import app.util.AppHelper;

import app.security.SecurityUtils;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.SearchUserBody;

public class SearchUserPresenterImpl implements SearchUserPresenter {

    /**
     * Cast to SearchUserFragment when an invite is sent, so it must be that fragment.
     */
    public SearchUserView view;
    public RxEventBus dataManager;
    public ApiRepository apiClient;

    public SearchUserPresenterImpl(final SearchUserView view) {
        this.view = view;
        this.dataManager = RxEventBus.getInstance();
        this.apiClient = ApiRepository.getInstance();
    }

    @Override
    public void register() {
        // Only unregisters from the bus; the fragment calls it from onPause.
        dataManager.unregister(this);
    }

    @Override
    public void bindView() {
        view.setPresenter(this);
    }

    public void searchUser(final String phone, final String email, final String name) {
        // The string returned here is both placed in the body and signed, so the same value must
        // be used for both.
        final String currTime = SecurityUtils.startRequest(true, dataManager, 100);
        final String signature = SecurityUtils.sign(currTime, "SIGNATURE_KEY_PLACEHOLDER");
        SearchUserBody body = new SearchUserBody(currTime, signature);
        // Only non-empty values are set, so an empty string leaves that field out of the body.
        if (!name.isEmpty()) {
            body.setName(name);
        }
        if (!phone.isEmpty()) {
            body.setPhone(phone);
        }
        if (!email.isEmpty()) {
            body.setEmail(email);
        }
        // ThrowableIgnorer drops errors. Rx runs the completion action only when there is no
        // error, so on a failed call doOnError shares 100 as false and shows the failure.
        apiClient.service.searchUser(body)
                .compose(RxTransformers.filterValidResponses())
                .doOnError(error -> {
                    dataManager.share(100, false);
                    Toast.makeText(App.instance, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                })
                .subscribe(response -> {
                    // Nobody found: invite by SMS or e-mail instead; event 208 carries the result list
                    if (response.isEmpty()) {
                        // The phone is checked first, so when both phone and e-mail are given only
                        // the SMS invite is sent.
                        if (!phone.isEmpty()) {
                            Fragment fragment = (SearchUserFragment) view;
                            // The invite text is formatted with this user's profile id from
                            // PreferencesData.
                            AppHelper.sendSms(fragment.getContext(),
                                    phone,
                                    fragment.getString(R.string.invite_text, PreferencesData.getProfileId()));
                        } else if (!email.isEmpty()) {
                            Fragment fragment = (SearchUserFragment) view;
                            AppHelper.sendEmail(fragment.getContext(),
                                    email,
                                    null,
                                    fragment.getString(R.string.invite_text, PreferencesData.getProfileId()));
                        } else {
                            // With neither phone nor e-mail, the empty list is still shared, and
                            // SearchResultPresenterImpl turns it into the empty state.
                            dataManager.share(208, response);
                        }
                    } else {
                        dataManager.share(208, response);
                    }
                },
                ThrowableIgnorer.instance,
                () -> dataManager.share(100, false));
    }
}
