/*
 * Loads the signed friends list from ApiRepository and moves FriendsFragment between its states.
 * It also handles the outcome of friend deletes the fragment starts. Each load shares code 100 on
 * the RxEventBus, with true at the start and false on completion or error. The view is always cast
 * to FriendsFragment, so only that class works as the view.
 */
package app.friends;

import app.events.RxEventBus;
import app.ui.Presenter;
import app.api.ApiRepository;

import app.security.SecurityUtils;

import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserInfo;

public class FriendsPresenter implements Presenter {

    public FriendsView view;
    public RxEventBus loadingBus;
    public ApiRepository repository;

    public FriendsPresenter(FriendsView view) {
        this.view = view;
        // The bus and the repository are singletons shared with the rest of the app.
        this.loadingBus = RxEventBus.getInstance();
        this.repository = ApiRepository.getInstance();
    }

    @Override
    public void bindView() {
        loadFriends();
    }

    public void finishLoading() throws Exception {
        loadingBus.share(100, false);
    }

    /**
     * Called on bind, resume and pull-to-refresh.
     */
    public void loadFriends() {
        loadingBus.share(100, true);

        ((FriendsFragment) view).setLoading(true);

        String profileId = PreferencesData.getProfileId();
        String signature = SecurityUtils.sign(profileId, "API_SALT_PLACEHOLDER");

        repository.getFriends(profileId, signature)
                .subscribe(friendInfos -> {
                            // An empty result shows the empty text instead of building an adapter,
                            // so the list from an earlier load stays hidden.
                            if (friendInfos.isEmpty()) {
                                ((FriendsFragment) view).setLoading(false);
                                ((FriendsFragment) view).setViewState(FriendsFragment.ViewState.EMPTY);
                            } else {
                                ((FriendsFragment) view).showFriends(friendInfos);
                            }
                        },
                        error -> {
                            error.getLocalizedMessage();

                            ((FriendsFragment) view).setLoading(false);
                            ((FriendsFragment) view).setViewState(FriendsFragment.ViewState.ERROR);
                            // RxJava never calls completion after an error, so the error path
                            // shares false itself.
                            loadingBus.share(100, false);
                        },
                        () -> loadingBus.share(100, false));
    }

    public void onDeleteResponse(UserInfo friendInfo, BaseResponse baseResponse) throws Exception {
        // A response that is not a success puts the server's error text in a toast and restores
        // the swiped row.
        if (baseResponse.isSuccess()) {
            ((FriendsFragment) view).onFriendDeleted(friendInfo);
        } else {
            ((FriendsFragment) view).showError(baseResponse.getError());
        }
    }

    public void onDeleteError(Throwable error) throws Exception {
        ((FriendsFragment) view).showError(error.getLocalizedMessage());
        // As with loading, no completion follows an error, so false is shared here rather than in
        // finishLoading.
        loadingBus.share(100, false);
    }

    @Override
    public void register() {

    }
}
