/*
 * Feeds search results into SearchResultFragment and sends friend requests for it. bindView runs
 * on each resume; it sets this presenter on the fragment and subscribes to event 208 from
 * RxEventBus. register runs on pause and unregisters it again. addFriend signs a request, shows
 * the outcome as a toast and, on success, shares event 203 with no data.
 */
package app.searchresult;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.api.ApiRepository;
import app.events.RxEventBus;

import app.security.SecurityUtils;

import com.calvivo.app.R;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserInfo;

import java.util.List;

public class SearchResultPresenterImpl implements SearchResultPresenter {

    public SearchResultView view;
    public RxEventBus dataManager;
    public ApiRepository apiClient;

    public SearchResultPresenterImpl(final SearchResultView view) {
        this.view = view;
        this.dataManager = RxEventBus.getInstance();
        this.apiClient = ApiRepository.getInstance();
    }

    @Override
    public void register() {
        // Undoes the subscription made in bindView.
        dataManager.unregister(this);
    }

    @Override
    public void bindView() {
        view.setPresenter(this);
        // 208: result list shared by the search screen
        dataManager.subscribeLast(208, this, data -> {
            // Unchecked cast: whoever shares event 208 must send a list of UserInfo, or this line
            // throws.
            final List<UserInfo> info = (List<UserInfo>) data;
            if (info.isEmpty()) {
                ((SearchResultFragment) view).showEmpty();
            } else {
                ((SearchResultFragment) view).showResults(info);
            }
        });
    }

    public void addFriend(final UserInfo user) {
        // currTime holds the profile id here, and that id is what gets signed and sent as the
        // first argument.
        final String currTime = PreferencesData.getProfileId();
        final String userId = user.getId();
        final String signature = SecurityUtils.sign(currTime, "SIGNATURE_KEY_PLACEHOLDER");
        // Only a user whose id is "10" has the password sent along; every other id sends null.
        apiClient.addFriend(currTime, userId, signature, userId.equals("10") ? user.getPass() : null)
                .subscribe((BaseResponse baseResponse) -> {
                            if (baseResponse.isSuccess()) {
                                Fragment fragment = (SearchResultFragment) view;
                                Toast.makeText(fragment.getContext(),
                                        fragment.getString(R.string.fragment_contacts_add_to_friends_success, user.getName()),
                                        Toast.LENGTH_LONG).show();
                                dataManager.share(203, null);
                            } else {
                                Toast.makeText(((SearchResultFragment) view).getContext(),
                                        baseResponse.getError(),
                                        Toast.LENGTH_LONG).show();
                            }
                        },
                        throwable -> {
                            // A failed call shows the exception's message; no event is shared.
                            Toast.makeText(((SearchResultFragment) view).getContext(),
                                    throwable.getLocalizedMessage(),
                                    Toast.LENGTH_LONG).show();
                        });
    }
}
