/*
 * Loads a user's places and reports the results to PlacesFragment. bindView subscribes to the
 * latest event-220 value, stores it as the user and loads right away. loadPlaces picks the
 * own-profile endpoint or the other-user endpoint by comparing the user's id with the stored
 * profile id, and each endpoint is signed differently. A result becomes EMPTY, a list through
 * showPlaces, or ERROR. Event 100 is shared as true before the request and as false on completion
 * or error.
 */
package app.ui.places;

import app.api.ApiRepository;
import app.api.RxTransformers;
import app.events.RxEventBus;
import app.ui.Presenter;
import app.util.AppHelper;

import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserInfo;

import app.security.SecurityUtils;

public class PlacesPresenter implements Presenter {
    public PlacesView view;
    public RxEventBus eventBus;
    public ApiRepository apiManager;
    /**
     * Set only by the event-220 subscription; loadPlaces and the fragment's click listener both
     * read it.
     */
    public UserInfo user;

    public PlacesPresenter(final PlacesView view) {
        this.view = view;
        this.eventBus = RxEventBus.getInstance();
        this.apiManager = ApiRepository.getInstance();
    }

    @Override
    public void register() {
    }

    @Override
    public void bindView() {
        // Each new value replaces the user and triggers a reload.
        eventBus.subscribeLast(220, this, (o) -> {
            this.user = (UserInfo) o;

            loadPlaces();
        });
    }

    public void loadPlaces() {
        // The view must be a PlacesFragment because of the casts that follow in this method.
        eventBus.share(100, true);
        ((PlacesFragment)view).setLoading(true);

        if (user.getId().equals(PreferencesData.getProfileId())) {
            String id = PreferencesData.getProfileId();
            // The own-profile request signs the stored id with SecurityUtils.sign, while the other
            // branch hashes the user id with the salt appended using AppHelper.md5.
            String signature = SecurityUtils.sign(id, "YOUR_API_SALT");

            apiManager.api.getMyPlaces(id, signature)
                    .compose(RxTransformers.filterValidResponses())
                    .subscribe((places) -> {
                        // An empty list stops the spinner here, because showPlaces, which would
                        // otherwise do it, is not called.
                        if (places.isEmpty()) {
                            ((PlacesFragment)view).setLoading(false);
                            ((PlacesFragment)view).showState(PlacesFragment.PlacesState.EMPTY);
                        }
                        else {
                            ((PlacesFragment)view).showPlaces(places);
                        }
                    }, (e) -> {
                        e.getLocalizedMessage();
                        ((PlacesFragment)view).setLoading(false);
                        ((PlacesFragment)view).showState(PlacesFragment.PlacesState.ERROR);
                        // RxJava does not call onComplete after onError, so the error path shares
                        // false itself.
                        eventBus.share(100, false);
                    }, () -> {
                        eventBus.share(100, false);
                    });
        }
        else {
            String signature = AppHelper.md5(user.getId() + "YOUR_API_SALT");

            apiManager.api.getUserPlaces(user.getId(), signature)
                    .compose(RxTransformers.filterValidResponses())
                    .subscribe((places) -> {
                        // Handled the same way as the own-profile branch.
                        if (places.isEmpty()) {
                            ((PlacesFragment)view).setLoading(false);
                            ((PlacesFragment)view).showState(PlacesFragment.PlacesState.EMPTY);
                        }
                        else {
                            ((PlacesFragment)view).showPlaces(places);
                        }
                    }, (e) -> {
                        e.getLocalizedMessage();
                        ((PlacesFragment)view).setLoading(false);
                        ((PlacesFragment)view).showState(PlacesFragment.PlacesState.ERROR);
                        eventBus.share(100, false);
                    }, () -> {
                        eventBus.share(100, false);
                    });
        }
    }
}
