/*
 * Loads the current user's friends for VisibilityFragment and reports the outcome of a visibility
 * save. bindView waits for a current-user event under 218, requests the friend list with a signed
 * user id and fills friends for the view. Events under 100 are set to false once the load or save
 * finishes. The view is cast to VisibilityFragment, so it must be one.
 */
package app.ui.visibility;

import app.api.ApiRepository;
import app.events.RxEventBus;
import app.visibility.ShareVisibility;

import app.security.SecurityUtils;

import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class VisibilityPresenterImpl implements VisibilityPresenter {
    public VisibilityView view;

    public RxEventBus dataManager;
    public ApiRepository friendsRepo;

    public UserInfo currentUser;

    /**
     * Filled on each load and read by VisibilityFragment's save; the same UserInfo objects back
     * the adapter's rows.
     */
    public List<UserInfo> friends;

    public VisibilityPresenterImpl(VisibilityView view) {
        this.view = view;
        friends = new ArrayList<>();
        dataManager = RxEventBus.getInstance();
        friendsRepo = ApiRepository.getInstance();
    }

    @Override
    public void register() {
        // Drops this presenter's bus subscriptions; VisibilityFragment calls it from onPause.
        dataManager.unregister(this);
    }

    @Override
    public void bindView() {
        view.setPresenter(this);

        dataManager.subscribeLast(218, this, (event) -> {
            currentUser = (UserInfo) event;
            // The current user's status is set to the FRIENDS code here, so the save sends that
            // status with the friend list.
            currentUser.setVisibilityStatus(ShareVisibility.FRIENDS.code);

            final String code = SecurityUtils.currentUserId(true, dataManager, 100);
            final String param = SecurityUtils.sign(code, "API_SECRET_PLACEHOLDER");
            friendsRepo
                    .getFriends(code, param)
                    .subscribe(
                            (data) -> {
                                // each load shows the friends afresh, not after the last load's
                                friends.clear();
                                for (final UserInfo user : data) {
                                    // Users whose id is "10" are left out of the list.
                                    if (!user.getId().equals("10")) {
                                        friends.add(user);
                                    }
                                }

                                if (friends.isEmpty()) {
                                    ((VisibilityFragment) view).showEmptyFriends();
                                } else {
                                    ((VisibilityFragment) view).showFriends(friends);
                                }
                            },
                            (error) -> {
                                ((VisibilityFragment) view).showError(error.getLocalizedMessage());
                                // The completion handler below also shares false; RxJava calls
                                // either onError or onComplete, so 100 is cleared once per load.
                                dataManager.share(100, false);
                            },
                            () -> dataManager.share(100, Boolean.valueOf(false))
                    );
        });
    }

    public void onVisibilityUpdated(BaseResponse data) throws Exception {
        if (data.isSuccess()) {
            // Only a successful response shares 199; 100 is cleared whether or not it succeeded.
            dataManager.share(199, null);
        }

        dataManager.share(100, Boolean.valueOf(false));
    }
}
