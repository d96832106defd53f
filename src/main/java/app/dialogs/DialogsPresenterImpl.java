/*
 * Loads, opens and deletes dialogs for the stored profile through the API repository and reports
 * the results to the view. Each request is signed with a hash built from the stored profile id.
 * Each callback casts the view to DialogsFragment, so only that fragment can act as the view.
 * bindView starts a load and subscribes to reload events, and register removes that subscription.
 */
package app.dialogs;

import android.widget.Toast;

import app.api.ApiRepository;
import app.api.RxTransformers;
import app.events.RxEventBus;

import app.security.SecurityUtils;

import com.calvivo.app.App;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserDialog;

import io.reactivex.Observable;

public class DialogsPresenterImpl implements DialogsPresenter {

    public ApiRepository repository;
    public RxEventBus eventBus;
    public DialogsView view;

    public DialogsPresenterImpl(DialogsView view) {
        this.view = view;
        eventBus = RxEventBus.getInstance();
        repository = ApiRepository.getInstance();
    }

    @Override
    public void register() {
        // Removes this presenter's event bus subscription, so reload events no longer reach it.
        eventBus.unregister(this);
    }

    @Override
    public void bindView() {
        view.setPresenter(this);
        // Any later event with code 400 reloads the list; this subscription is made on each resume
        // and dropped by register on pause.
        eventBus.subscribeLast(400, this, event -> loadDialogs());
        loadDialogs();
    }

    public void loadDialogs() {
        String profileId = PreferencesData.getProfileId();
        String pass = SecurityUtils.getHashPassword(profileId, "YOUR_API_SECRET");
        repository.apiService
                .getUserDialogs(profileId, pass)
                .compose(RxTransformers.applySchedulers())
                .subscribe(dialogs -> {
                    // An empty result shows the empty text instead of an empty list; a failed
                    // request shows the error state.
                    if (dialogs.isEmpty()) ((DialogsFragment) view).showEmpty();
                    else ((DialogsFragment) view).showDialogs(dialogs);
                }, e -> ((DialogsFragment) view).showError(e.getLocalizedMessage()));
    }

    public void openProfile(String userId) {
        String profileId = PreferencesData.getProfileId();
        String pass = SecurityUtils.getHashPassword(profileId, "YOUR_API_SECRET");
        // When the user loads, it is shared on the event bus under code 210.
        repository.getUserInfo(profileId, pass, userId)
                // a failed load is shown as a toast and opens nothing
                .doOnError(e -> Toast.makeText(App.instance, e.getLocalizedMessage(), Toast.LENGTH_LONG).show())
                .onErrorResumeNext(Observable.empty())
                .subscribe(user -> eventBus.share(210, user));
    }

    public void deleteDialog(UserDialog dialog) {
        String profileId = PreferencesData.getProfileId();
        String targetId = dialog.getUserId();
        String pass = SecurityUtils.getHashPassword(profileId, "YOUR_API_SECRET");
        repository.apiService
                .deleteUserDialog(profileId, targetId, pass)
                .compose(RxTransformers.applySchedulers())
                .subscribe(response -> {
                    // Only a successful response removes the row; an unsuccessful response and a
                    // failed call both end in showDeleteError, which draws the row back.
                    if (response.isSuccess()) ((DialogsFragment) view).onDialogDeleted(dialog);
                    else ((DialogsFragment) view).showDeleteError(response.getError());
                }, e -> ((DialogsFragment) view).showDeleteError(e.getLocalizedMessage()));
    }
}
