/*
 * Holds the edited place and makes the API calls for the edit screen. setPlace takes the place
 * from the bus and hands it to the fragment. saveChanges copies the form, the marker position and
 * the radius into that same Place object, signs it and sends updatePlace; a successful save then
 * follows newly checked friends and unfollows unchecked ones. uploadPicture stores the returned
 * URL in pictureUrl, which saveChanges uses in place of the old picture. Key 100 on the bus is
 * shared as true when work starts and false as each step finishes.
 */
package app.editplace;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import app.security.SecurityUtils;

import app.api.ApiRepository;
import app.api.RxTransformers;
import app.events.RxEventBus;
import app.util.AppHelper;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.UserInfo;
import com.calvivo.app.data.place.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditPlacePresenter implements PlacePresenter {

    /**
     * Written only by saveChanges, from the marker position at save time.
     */
    public LatLng position;
    public PlaceView view;
    /**
     * Null until an upload returns a URL; once set, it replaces place.picUrl on the next save.
     */
    public String pictureUrl;
    public ApiRepository repository;
    /**
     * Set by setPlace. loadUsers, saveChanges, followUsers and unfollowUsers all read it, so a
     * place must have arrived before any of them runs.
     */
    public Place place;
    public RxEventBus eventBus;

    /**
     * Both the event bus and the repository come from getInstance calls, so this presenter shares
     * them with the rest of the app.
     */
    public EditPlacePresenter(PlaceView view) {
        this.view = view;
        this.eventBus = RxEventBus.getInstance();
        this.repository = ApiRepository.getInstance();
    }

    @Override
    public void register() {
        eventBus.register(this);
        eventBus.unregister(this); // as every other presenter does on pause: one tap, one save
    }

    @Override
    public void bindView() {
        view.setPresenter(this);
    }

    /**
     * Throws ClassCastException if the bus value is not a Place; the place is stored before the
     * fragment draws it.
     */
    public void setPlace(Object o) throws Exception {
        place = ((Place)o);
        ((EditPlaceFragment) view).showPlace(place);
    }

    public void loadUsers(List<UserInfo> userInfos) throws Exception {

        // Builds a new list, so the list passed in is left unchanged.
        List<UserInfo> users = new ArrayList<>();

        for (UserInfo info : userInfos) { // the user with id "10" is left out
            if (!info.getId().equals("10"))
                users.add(info);
        }

        EditPlaceFragment fragment = (EditPlaceFragment) view;
        fragment.trackedUsersChipGroup.setUsers(users);
        // The place's current followers start out checked, which is how unchecked chips later mean
        // unfollow.
        List<UserInfo> followersList = place.followersList;
        if (followersList != null) {
            fragment.trackedUsersChipGroup.setCheckedUsers(followersList);
        }
    }

    public void saveChanges(Object o) throws Exception {

        EditPlaceFragment fragment = (EditPlaceFragment) view;

        String name = fragment.nameEditText.getText().toString();
        String description = fragment.descriptionEditText.getText().toString();

        // Both fields must be non-empty; text of only spaces still passes.
        if (!name.isEmpty() && !description.isEmpty()) {
            // This is this same presenter, because the fragment's presenter field is the instance
            // that subscribed to key 410.
            EditPlacePresenter presenter = (EditPlacePresenter) fragment.presenter;
            int radius = fragment.radius;
            LatLng position = fragment.mapCenter.getPosition();

            presenter.eventBus.share(100, true);

            presenter.position = position;

            // The signature is an MD5 of the place id with the fixed suffix appended.
            String sign = AppHelper.md5(presenter.place.getId() + "YOUR_SIGN_SALT");

            // Without a new upload, the existing picture URL is kept.
            presenter.place.picUrl = presenter.pictureUrl == null ? presenter.place.picUrl : presenter.pictureUrl;
            presenter.place.name = name;
            presenter.place.description = description;
            // Latitude goes into xPosition and longitude into yPosition; radius is stored as text.
            presenter.place.xPosition = String.valueOf(presenter.position.latitude);
            presenter.place.yPosition = String.valueOf(presenter.position.longitude);
            presenter.place.radius = String.valueOf(radius);

            presenter.place.sign = sign;

            // The place is sent after being changed in memory; both the response handler and the
            // error handler share false on key 100.
            presenter.repository.api.updatePlace(presenter.place)
                    .compose(RxTransformers.applySchedulers())
                    .subscribe(presenter::handleSaveResponse, presenter::handleSaveError);
        } else {
            Toast.makeText(App.instance, fragment.getString(R.string.fragment_edit_place_need_all_fields),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void handleSaveResponse(BaseResponse response) throws Exception {

        // Follow and unfollow run only after a successful update; a failed update shows the
        // server's error text instead.
        if (response.isSuccess()) {
            EditPlaceFragment fragment = (EditPlaceFragment) view;

            ((EditPlacePresenter) fragment.presenter).followUsers(fragment.trackedUsersChipGroup.getCheckedUsersList());
            ((EditPlacePresenter) fragment.presenter).unfollowUsers(fragment.trackedUsersChipGroup.getUncheckedUsersList());

        } else
            ((EditPlaceFragment) view).showWarning(response.getError());
        eventBus.share(100, false);
    }

    public void handleSaveError(Throwable throwable) throws Exception {
        ((EditPlaceFragment) view).showWarning(throwable.getLocalizedMessage());
        eventBus.share(100, false);
    }

    /**
     * Removes ids that already follow, which changes the list passed in. With checked ids [a, b]
     * and follower a, only b gets a follow request.
     */
    public void followUsers(List<String> userIds) {
        // only the newly checked: the place's followers follow it already
        if (place.followersList != null) for (UserInfo follower : place.followersList) userIds.remove(follower.getId());
        // Each id gets its own signed request. Results are only logged, and a failure also shows a
        // warning through doOnError.
        for (String id : userIds) {
            String sign = SecurityUtils.sign(id, "YOUR_SIGN_SALT");
            repository.api.followPlace(id, sign, place.getId())
                    .compose(RxTransformers.applySchedulers())
                    .doOnError(throwable -> ((EditPlaceFragment) view).showWarning(throwable.getLocalizedMessage()))
                    .subscribe(baseResponse -> {
                        Log.d("FOLLOW98", baseResponse.isSuccess() + " - by id" + id);
                    }, throwable -> Log.d("FOLLOW98", throwable.getLocalizedMessage()));
        }

        eventBus.share(100, false);
    }

    /**
     * Every unchecked id is sent, including ids that never followed the place.
     */
    public void unfollowUsers(List<String> userIds) {
        for (String id : userIds) {
            String sign = SecurityUtils.sign(id, "YOUR_SIGN_SALT");
            repository.api.unfollowPlace(id, sign, place.getId())
                    .compose(RxTransformers.applySchedulers())
                    .doOnError(throwable -> ((EditPlaceFragment) view).showWarning(throwable.getLocalizedMessage()))
                    .subscribe(baseResponse -> {
                        Log.d("UNFOLLOW98", baseResponse.isSuccess() + " - by id" + id);
                    }, throwable -> Log.d("UNFOLLOW98", throwable.getLocalizedMessage()));
        }

        eventBus.share(100, false);
        // Key 199 is shared with null after the loop has started the unfollow requests.
        eventBus.share(199, null);
    }

    public void hideProgress() throws Exception {
        eventBus.share(100, false);
    }

    public void handleError(Throwable throwable) throws Exception {
        ((EditPlaceFragment) view).showMessage(throwable.getLocalizedMessage());
    }

    public void uploadPicture(String filePath) {

        // Marks work as started before the file check and the upload.
        eventBus.share(100, true);

        File file1 = new File(filePath);
        if (!file1.exists()) return;
        repository.uploadFile(file1)
                .doOnError(throwable -> {
                    ((EditPlaceFragment) view).showError(throwable.getLocalizedMessage());
                    eventBus.share(100, false);
                })
                .subscribe(s1 -> {
                    // Drops the first nine characters of the response and treats the rest as
                    // either a URL or an error text. A response shorter than nine characters
                    // throws here, and that error ends in printStackTrace.
                    String result = s1.substring(9, s1.length());
                    if (!TextUtils.isEmpty(result)) {
                        // Only text that matches WEB_URL is kept as the new picture and shown; any
                        // other text is shown as an error.
                        if (Patterns.WEB_URL.matcher(result).matches()) {
                            pictureUrl = result;
                            ((EditPlaceFragment) view).loadPlaceImage(result);

                            eventBus.share(100, false);

                        } else ((EditPlaceFragment) view).showError(result);
                    } else ((EditPlaceFragment) view).showError("Unknown error");
                    eventBus.share(100, false);
                }, Throwable::printStackTrace);

    }

}
