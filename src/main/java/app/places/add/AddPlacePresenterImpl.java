/*
 * Drives the add-place screen through AddPlaceFragment. bindView fills the chip group with
 * friends. onCurrentLocation draws the draggable marker whose position savePlace(Object) reads
 * later, so it must run first. Saving posts a signed Place, stores the returned id, then sends one
 * follow request per checked user. Event 100 is shared as true when an upload or save starts and
 * as false when it ends; event 199 follows the follow requests.
 */
package app.places.add;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import app.api.ApiRepository;
import app.api.RxTransformers;
import app.events.RxEventBus;
import app.security.SecurityUtils;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserInfo;
import com.calvivo.app.data.place.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the add-place screen. It loads friends to share with, uploads a photo, saves the
 * place, and then follows that place for each checked user.
 */
public class AddPlacePresenterImpl implements AddPlacePresenter {

    /**
     * Must be an AddPlaceFragment, because nearly every method casts it.
     */
    public AddPlaceView view;

    public ApiRepository apiRepository;

    public RxEventBus eventBus;
    /** eventBus as AddPlaceFragment reads it. */
    public RxEventBus dataManager;

    /**
     * Set by onLocationSelected and overwritten by savePlace; only savePlace reads it for the
     * request.
     */
    public LatLng location;

    /**
     * After a successful save this holds the id returned by the server, not the profile id.
     * followPlaces sends it as the place id.
     */
    public String userId = "";
    /**
     * Stays null until an upload succeeds, so a place saved without a photo is sent with a null
     * picUrl.
     */
    public String photoUrl;
    /**
     * Nothing in this class changes it, so places are sent as public ("1") unless another class
     * sets it.
     */
    public boolean isPublic = true;

    public AddPlacePresenterImpl(AddPlaceView view) {
        this.view = view;

        eventBus = RxEventBus.getInstance();
        dataManager = eventBus;
        apiRepository = ApiRepository.getInstance();
    }

    @Override
    public void register() {
        eventBus.unregister(this);
    }

    @Override
    public void bindView() {
        view.setPresenter(this);

        // The friends request is signed over this token, not over the profile id.
        String token = SecurityUtils.generateCode(true, eventBus, 100);
        String sign = SecurityUtils.sign(token, "SIGN_SECRET_PLACEHOLDER");

        apiRepository.getFriends(token, sign)
                .subscribe(userInfoList -> {
                    // the account with id "10" is left out of the list
                    List<UserInfo> users = new ArrayList<>();
                    for (UserInfo user : userInfoList) {
                        if (!user.getId().equals("10")) {
                            users.add(user);
                        }
                    }
                    ((AddPlaceFragment) view).chipGroup.setUsers(users);
                }, throwable -> {
                    ((AddPlaceFragment) view).showFriendsError(throwable.getLocalizedMessage());
                }, () -> {
                    // Event 100 is shared as false only on completion. An error from getFriends
                    // leaves it as it was.
                    eventBus.share(100, false);
                });
    }

    public void uploadPhoto(String photoUrl) {
        // Event 100 is set to true before the file check, so a missing file returns here with no
        // request and no message.
        eventBus.share(100, true);

        File imageFile = new File(photoUrl);
        if (!imageFile.exists()) {
            return;
        }

        apiRepository.uploadFile(imageFile).subscribe(message -> {
            // The first 9 characters of the reply are dropped. For a 30-character reply,
            // characters 9 to 29 (21 of them) are kept. A reply shorter than 9 characters makes
            // substring throw.
            String photoRsponse = message.substring(9, message.length());
            // A reply of exactly 9 characters leaves an empty string here and shows "Unknown
            // error"; a remainder that is not a URL is shown as it stands.
            if (TextUtils.isEmpty(photoRsponse)) {
                ((AddPlaceFragment) view).showInfo("Unknown error");
            } else if (Patterns.WEB_URL.matcher(photoRsponse).matches()) {
                // The stored URL becomes picUrl in the next savePlace call.
                this.photoUrl = photoRsponse;
                ((AddPlaceFragment) view).loadPhoto(photoRsponse);
                // Event 100 goes back to false only on this branch. The empty and message branches
                // leave it true.
                eventBus.share(100, false);
            } else {
                ((AddPlaceFragment) view).showInfo(photoRsponse);
            }
        }, Throwable::printStackTrace);

    }

    /**
     * Both name and description must be non-empty. Otherwise a toast is shown and nothing is sent.
     * The position comes from the fragment's currentLocation marker.
     */
    public void savePlace(Object unused) throws Exception {
        // Both texts are read straight from the fragment's fields; input of only spaces passes the
        // empty check.
        String name = ((AddPlaceFragment)view).nameEdit.getText().toString();
        String description = ((AddPlaceFragment)view).descriptionEdit.getText().toString();
        if (name.isEmpty() || description.isEmpty()) {
            Toast.makeText(App.instance, ((AddPlaceFragment)view).getString(R.string.fragment_add_place_need_all_fields), Toast.LENGTH_LONG).show();
            return;
        }

        ((AddPlacePresenterImpl) ((AddPlaceFragment)view).presenter).savePlace(name, description, ((AddPlaceFragment)view).radius, ((AddPlaceFragment)view).currentLocation.getPosition());
    }

    /**
     * The position is split into xPosition (a) and yPosition (b) strings, isPublic is sent as "1"
     * or "0", and the profile id fills both userId and ownerId.
     */
    public void savePlace(String name, String description, int radius, LatLng location) {
        // Shared before the request. onPlaceSaveFailed, a failed reply or followPlaces shares
        // false afterwards.
        eventBus.share(100, true);

        // This overwrites the location stored by onLocationSelected.
        this.location = location;

        String userId = PreferencesData.getProfileId();
        String responseSign = SecurityUtils.sign(userId, "SIGN_SECRET_PLACEHOLDER");

        Place place = new Place();
        place.picUrl = photoUrl;
        place.name = name;
        place.isPublic = isPublic ? "1" : "0";
        place.description = description;
        // Example: LatLng(48.85, 2.35) gives xPosition "48.85" and yPosition "2.35", and a radius
        // of 200 is sent as "200".
        place.xPosition = String.valueOf(this.location.latitude);
        place.yPosition = String.valueOf(this.location.longitude);
        place.radius = String.valueOf(radius);
        place.userId = userId;
        place.ownerId = userId;
        place.sign = responseSign;

        // ApiRepository has no method for newPlace, so the raw api is called and the schedulers
        // are applied here.
        apiRepository.api.newPlace(place)
                .compose(RxTransformers.applySchedulers())
                .subscribe(baseResponse -> {
                    onPlaceSaved(baseResponse);
                }, throwable -> {
                    onPlaceSaveFailed(throwable);
                });


    }

    /**
     * The returned id must be stored before followPlaces runs, because each follow request reads
     * it from this.userId.
     */
    public void onPlaceSaved(BaseResponse response) throws Exception {
        if (response.isSuccess()) {
            this.userId = response.getId();
            ((AddPlacePresenterImpl) ((AddPlaceFragment) view).presenter).followPlaces(((AddPlaceFragment) view).chipGroup.getCheckedUsersList());
        } else {
            ((AddPlaceFragment) view).showError(response.getError());
            // Only the failure paths clear event 100 here; on success, followPlaces does it.
            eventBus.share(100, false);
        }
    }

    public void onPlaceSaveFailed(Throwable throwable) throws Exception {
        ((AddPlaceFragment) view).showError(throwable.getLocalizedMessage());
        // A transport error also shows its message and clears event 100, just as a failed reply
        // does.
        eventBus.share(100, false);
    }

    /**
     * Sends one followPlace request per checked user, signed with that user's id. The requests are
     * not awaited: events 100 (false) and 199 are shared right after they start. An empty list
     * only shares the two events.
     */
    public void followPlaces(List<String> userList) {
        for (String userId : userList) {
            // Each follow is signed over that follower's own id, while the place id is the same
            // for every request.
            String sign = SecurityUtils.sign(userId, "SIGN_SECRET_PLACEHOLDER");
            apiRepository.api.followPlace(userId, sign, this.userId)
                    .compose(RxTransformers.applySchedulers())
                    .subscribe(baseResponse -> {
                        // Results are only logged, and a failed follow does not stop the others.
                        Log.d("FOLLOW98", (baseResponse.isSuccess() + " - by id" + userId));
                    }, throwable -> {
                        Log.d("FOLLOW98", (throwable.getLocalizedMessage()));
                        ((AddPlaceFragment) view).showError(throwable.getLocalizedMessage());
                    });
        }
        eventBus.share(100, false);
        // Event 199 carries null, so its subscribers receive only the id.
        eventBus.share(199, null);
    }

    public void onLocationSelected(Object object) throws Exception {
        // The cast throws ClassCastException if the event payload is not a LatLng.
        this.location = (LatLng) object;

        // put a single marker on the chosen point and move the camera to it
        AddPlaceFragment fragment = (AddPlaceFragment) view;
        GoogleMap map = fragment.map;
        // Without a map the location is still stored, but nothing is drawn.
        if (map != null) {
            // Clearing first removes any earlier marker, so only the latest choice is shown.
            map.clear();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(location);
            markerOptions.draggable(true);
            // savePlace(Object) later reads the position from currentLocation.
            fragment.currentLocation = fragment.map.addMarker(markerOptions);
            fragment.onMarkerAdded();
            fragment.map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15.0F));
            // Drags of the marker go to a MapCameraListener built with this fragment.
            fragment.map.setOnMarkerDragListener(new MapCameraListener(fragment));
        }
    }

    // The names AddPlaceFragment calls these by.
    public void onEventReceived(Object event) throws Exception {
        // Forwards to the checking savePlace, which ignores the event value.
        savePlace(event);
    }

    public void onCurrentLocation(Object event) throws Exception {
        // Forwards the event value, which must be a LatLng, to onLocationSelected.
        onLocationSelected(event);
    }
}
