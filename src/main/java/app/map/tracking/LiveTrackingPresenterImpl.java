/*
 * Drives the map screen's friends, places, history and live tracking by reacting to event bus
 * channels and API results, and writes directly into MapFragment fields and methods. bindView must
 * run first: it hands this presenter to the view, subscribes to channels 403, 405, 406 and 407,
 * requests the user alert and asks the fragment to check location permissions. Requests are signed
 * with SecurityUtils or AppHelper.md5 and a fixed salt, and most of their endings publish false on
 * channel 100. currentUser is set by startTracking and read by history, location requests and live
 * tracking; following makes startTracking draw a trail instead of the user card.
 */
package app.map.tracking;

import android.animation.ValueAnimator;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.security.SecurityUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.jakewharton.rxbinding2.view.RxView;

import app.api.ApiRepository;
import app.api.RxTransformers;
import app.events.RxEventBus;
import app.util.AppHelper;

import com.calvivo.app.R;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UpdateLocationPush;
import com.calvivo.app.data.UserDialog;
import com.calvivo.app.data.UserInfo;
import com.calvivo.app.data.place.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LiveTrackingPresenterImpl implements LiveTrackingPresenter {
    /**
     * Declared as TrackingPresenter but cast to MapFragment at every use, so the object given to
     * the constructor must be a MapFragment or each handler throws ClassCastException.
     */
    public TrackingPresenter view;

    public RxEventBus eventBus;
    public ApiRepository apiRepository;
    /** The same repository, as MapFragment reads it. */
    public ApiRepository api;

    /**
     * Null until startTracking runs; showUserDialog, loadHistory and sendLocationRequest
     * dereference it without a check, so they need startTracking to have run first.
     */
    public UserInfo currentUser;
    /**
     * Set to true by the channel 405 handler and read by the 15-second check in
     * onLocationRequestResponse; this class never sets it back to false.
     */
    public volatile boolean responded = false;
    /**
     * True while live tracking runs. setTrackingEnabled sets it, and turning tracking off or a
     * failed start request clears it. When true, startTracking appends trail points instead of
     * showing the user card.
     */
    public volatile boolean following = false;
    /**
     * The latest result of a channel 407 mode 1 request, cleared and refilled on each success.
     */
    public List<Place> places = new ArrayList<>();

    /**
     * Friends whose latitude and longitude are both nonzero, replaced by every successful
     * getFriends reply.
     */
    public List<UserInfo> users = new ArrayList<>();

    /**
     * Only takes the bus and repository singletons; nothing is subscribed until bindView runs.
     */
    public LiveTrackingPresenterImpl(TrackingPresenter view) {
        this.view = view;
        this.eventBus = RxEventBus.getInstance();
        this.apiRepository = ApiRepository.getInstance();
        this.api = apiRepository;
    }

    @Override
    public void register() {
        eventBus.unregister(this);
    }

    @Override
    public void bindView() {
        // Hands this presenter to the view before any of the subscriptions below can deliver.
        this.view.setPresenter(this);

        // Channel 403 carries a Location. The first fix creates a my-location marker anchored at
        // its centre and moves the camera; later fixes only move that marker. Fixes that arrive
        // while googleMap is null are dropped, not queued.
        eventBus.subscribe2(403, this, o -> {
            Location location = (Location) o;
            MapFragment fragment = (MapFragment) this.view;
            if (fragment.googleMap != null && location != null) {
                LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                Marker myLocationMarker = fragment.myLocationMarker;
                if (myLocationMarker == null) {
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(position);
                    markerOptions.icon(icon);
                    markerOptions.anchor(0.5F, 0.5F);
                    fragment.myLocationMarker = fragment.googleMap.addMarker(markerOptions);
                    // If a last-position marker was showing, the live marker replaces it and the
                    // camera pans at the current zoom; otherwise the camera also zooms to level
                    // 17.
                    Marker initialLocationMarker = fragment.lastPositionMarker;
                    if (initialLocationMarker != null) {
                        initialLocationMarker.remove();
                        fragment.lastPositionMarker = null;
                        fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLng(position));
                    } else {
                        fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17.0F));
                    }
                } else {
                    myLocationMarker.setPosition(position);
                }
            }
        });

        // Channel 406 runs the fragment's location permission check again.
        eventBus.subscribeLast(406, this, o -> {
            ((MapFragment) this.view).checkLocationPermissions();
        });

        // Channel 407 carries an Integer mode: 1 hides friends and loads the user's places into
        // the cluster manager, any other value shows friends and reloads them through loadUsers. A
        // null payload throws on unboxing.
        eventBus.subscribeLast(407, this, o -> {
            int code = (Integer) o;
            switch (code) {
                case 1:
                    ((MapFragment) view).setFriendsVisible(false);
                    String authMessage = SecurityUtils.generateToken(true, eventBus, 100);
                    String authHash = SecurityUtils.signWithKey(authMessage, "API_SALT_PLACEHOLDER");
                    apiRepository.getMyPlaces(authMessage, authHash)
                            .subscribe(list -> {
                                // places is updated even when the map is not ready; in that case
                                // the old items are cleared and no new markers are added.
                                places.clear();
                                places.addAll(list);
                                MapFragment fragment = (MapFragment) view;
                                ClusterManager<ClusterItem> clusterManager = fragment.clusterManager;
                                // Old items are removed before the readiness check, so places from
                                // an earlier reply never stay clustered.
                                if (clusterManager != null) {
                                    clusterManager.clearItems();
                                }
                                // As for friends (MapFragment.showFriends): no markers before onMapReady.
                                if (fragment.googleMap == null) {
                                    return;
                                }
                                // Items are added only when the projection reports visible bounds;
                                // cluster() then regroups them, so 12 places become 12 items
                                // grouped for the current zoom.
                                if (fragment.googleMap.getProjection().getVisibleRegion().latLngBounds != null) {
                                    for (Place place : places) {
                                        fragment.clusterManager.addItem(place);
                                    }
                                    ClusterManager<ClusterItem> updatedClusterManager = fragment.clusterManager;
                                    if (updatedClusterManager != null) {
                                        updatedClusterManager.cluster();
                                    }
                                }
                            }, throwable -> {
                                throwable.getLocalizedMessage();
                                ClusterManager<ClusterItem> clusterManager = ((MapFragment) view).clusterManager;
                                if (clusterManager != null) {
                                    clusterManager.clearItems();
                                }
                                ((MapFragment) view).showError(throwable.getLocalizedMessage());
                                // onComplete does not follow onError, so the error path publishes
                                // false on channel 100 itself.
                                eventBus.share(100, false);
                            }, () -> eventBus.share(100, false));
                    break;
                default:
                    ((MapFragment) view).setFriendsVisible(true);
                    loadUsers();
                    break;
            }

        });

        // Channel 405 carries an UpdateLocationPush. Its handler fetches all friends again,
        // redraws them and, if the pushing user is among them, zooms there at level 17.
        // LocationPushTask then opens that friend's info window when the camera stops.
        eventBus.subscribe2(405, this, o -> {
            // The answer has come: the request's timeout shows no error.
            responded = true;
            String authMessage = SecurityUtils.generateToken(true, eventBus, 100);
            String authHash = SecurityUtils.signWithKey(authMessage, "API_SALT_PLACEHOLDER");
            apiRepository.getFriends(authMessage, authHash)
                    .subscribe(userInfoList -> {
                        List<UserInfo> result = new ArrayList<>();
                        for (UserInfo userInfo : userInfoList) {
                            // A friend is left out when either coordinate is exactly zero, so a
                            // position of latitude 0 and longitude 12.5 is dropped as well as one
                            // at 0, 0.
                            if (userInfo.getPosition().latitude != 0 && userInfo.getPosition().longitude != 0) {
                                result.add(userInfo);
                            }
                        }

                        // Replaced rather than merged, so friends missing from this reply drop out
                        // of users.
                        this.users.clear();
                        this.users.addAll(result);

                        UpdateLocationPush push = (UpdateLocationPush) o;
                        ((MapFragment) this.view).showFriends(result);
                        for (UserInfo userInfo : this.users) {
                            if (userInfo.getId().equals(push.getId())) {
                                MapFragment fragment = (MapFragment) this.view;
                                // onPushSent sets this flag when a push request goes out; the
                                // matching answer clears it here.
                                fragment.locationByPushDisabled = false;
                                // The break stops after the first friend whose id equals the push
                                // id, so only one camera move is started.
                                fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userInfo.getPosition(), 17.0F), new LocationPushTask(fragment, userInfo));
                                break;
                            }
                        }
                        // This subscription has no completion handler, so the success and error
                        // paths each publish false on channel 100 themselves.
                        eventBus.share(100, false);
                    }, throwable -> {
                        eventBus.share(100, false);
                    });
        });

        // Requests the alert once per bindView with "0" as its third argument; the result goes to
        // showAlert, and both the error and completion paths publish false on channel 100.
        String authMessage = SecurityUtils.generateToken(true, eventBus, 100);
        String authHash = SecurityUtils.signWithKey(authMessage, "API_SALT_PLACEHOLDER");

        apiRepository.getUserAlert(authMessage, authHash, "0")
                .subscribe(alert -> ((MapFragment) view).showAlert(alert),
                        throwable -> eventBus.share(100, false),
                        () -> eventBus.share(100, false));
        ((MapFragment) view).checkLocationPermissions();
    }

    /**
     * Publishes false on channel 100, as most request endings in this class do.
     */
    public void hideProgress() throws Exception {
        eventBus.share(100, false);
    }

    /**
     * Applies the same filter as the channel 405 handler: users keeps friends with both
     * coordinates nonzero, and the same filtered list goes to showFriends. On failure it clears
     * the cluster items, shows the error and publishes false on channel 100.
     */
    public void loadUsers() {
        String authMessage = SecurityUtils.generateToken(true, eventBus, 100);
        String authHash = SecurityUtils.signWithKey(authMessage, "API_SALT_PLACEHOLDER");
        apiRepository.getFriends(authMessage, authHash)
                .subscribe(
                        list -> {
                            List<UserInfo> result = new ArrayList<>();
                            for (UserInfo userInfo : list) {
                                if (userInfo.getPosition().latitude != 0 && userInfo.getPosition().longitude != 0) {
                                    result.add(userInfo);
                                }
                            }

                            this.users.clear();
                            this.users.addAll(result);

                            ((MapFragment) view).showFriends(result);
                        },
                        throwable -> {
                            throwable.getLocalizedMessage();
                            ClusterManager<ClusterItem> clusterManager = ((MapFragment) view).clusterManager;
                            if (clusterManager != null) {
                                clusterManager.clearItems();
                            }
                            ((MapFragment) view).showError(throwable.getLocalizedMessage());
                            eventBus.share(100, false);
                        },
                        () -> eventBus.share(100, false)
                );
    }

    /**
     * Puts currentUser's id and name into a UserDialog on channel 206; it throws
     * NullPointerException if startTracking has not set currentUser.
     */
    public void showUserDialog() {
        UserDialog userDialog = new UserDialog();
        userDialog.setUserId(currentUser.getId());
        userDialog.setUsername(currentUser.getName());
        eventBus.share(206, userDialog);
    }

    /**
     * Non-friends get showNotFriend and false on channel 100 without a request. For friends, the
     * first entry's name selects the branch: "0" publishes 0 on channel 216, "5" opens a
     * confirmation dialog, anything else draws the route, and an empty list shows the empty state.
     */
    public void loadHistory() {
        String authMessage = SecurityUtils.generateToken(true, eventBus, 100);
        // The hash signs the user id rather than the token, and getUserHistory takes the id, hash
        // and token in that order.
        String authHash = SecurityUtils.signWithKey(currentUser.getId(), "API_SALT_PLACEHOLDER");
        if (currentUser.isFriend()) {
            apiRepository.getUserHistory(currentUser.getId(), authHash, authMessage)
                    .subscribe(list -> {
                        if (list.size() > 0) {
                            if (list.get(0).getName().equals("0")) {
                                sendEvent(0);
                            } else if (list.get(0).getName().equals("5")) {
                                String name = currentUser.getName();
                                MapFragment fragment = (MapFragment) view;
                                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                                String title = fragment.getString(R.string.fragment_user_need_to_start_history_warning, new Object[]{name});
                                builder.setTitle(title);
                                builder.setMessage(R.string.fragment_user_need_to_start_history_are_you_sure);
                                // Yes forwards the dialog and button to the fragment's
                                // onSendHistoryConfirmed; No goes to MapFragment.ignoreDialog.
                                builder.setPositiveButton(R.string.yes, (dialog, which) -> fragment.onSendHistoryConfirmed(dialog, which));
                                builder.setNegativeButton(R.string.no, MapFragment::ignoreDialog);
                                builder.setIcon(R.drawable.ic_warning);
                                builder.show();
                            } else {
                                ((MapFragment) view).setUserInfoExpanded(false);
                                // Keeps one Date per calendar day, keyed by dd.MM.yyyy, taking the
                                // time of the first point met for each day. For example, three
                                // points spread over two days give two dates.
                                List<String> dates = new ArrayList<>();
                                List<Date> uniqueDates = new ArrayList<>();
                                // SimpleDateFormat uses the device's default time zone, so points
                                // are grouped by local day.
                                DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                                for (UserInfo userInfo : list) {
                                    String key = df.format(userInfo.getLastTime());
                                    if (!dates.contains(key)) {
                                        dates.add(key);
                                        uniqueDates.add(userInfo.getLastTime());
                                    }
                                }
                                // Sorting puts the newest day last, and historyIndex size - 1 then
                                // selects it; with two days the index starts at 1.
                                Collections.sort(uniqueDates);
                                // Formats the shown day as full weekday, day, month name and
                                // two-digit year in the device's default locale.
                                DateFormat dateFormat = new SimpleDateFormat("EEEE, dd MMMM yy");
                                ((MapFragment) view).historyIndex = uniqueDates.size() - 1;
                                ((MapFragment) view).historyControlsLayout.setVisibility(View.VISIBLE);
                                ((MapFragment) view).historyDateTextView.setText(dateFormat.format(uniqueDates.get(((MapFragment) view).historyIndex)));
                                ((MapFragment) view).drawHistoryRoute(list, uniqueDates.get(((MapFragment) view).historyIndex));

                                // Each arrow passes the sorted dates, the formatter and the full
                                // point list to the fragment's onHistoryPrevious or onHistoryNext;
                                // the returned Disposables are not kept.
                                RxView.clicks(((MapFragment) view).historyLeftImageView)
                                        .subscribe(o -> ((MapFragment) view).onHistoryPrevious(dateFormat, uniqueDates, list, o));
                                RxView.clicks(((MapFragment) view).historyRightImageView)
                                        .subscribe(o -> ((MapFragment) view).onHistoryNext(uniqueDates, dateFormat, list, o));
                            }
                        } else {
                            ((MapFragment) view).showHistoryEmpty();
                        }
                    }, throwable -> ((MapFragment) view).showMessage(throwable.getLocalizedMessage()), () -> eventBus.share(100, false));
        } else {
            ((MapFragment) view).showNotFriend();
            eventBus.share(100, false);
        }
    }

    /**
     * Reloads history only when the server reports success; a failed response does nothing.
     */
    public void onHistoryAccessResponse(BaseResponse response) throws Exception {
        if (response.isSuccess()) {
            loadHistory();
        }
    }

    /**
     * A refused request clears locationUpdateSent and publishes false on channel 100 at once. An
     * accepted one waits 15 seconds for a channel 405 answer before giving up.
     */
    public void onLocationRequestResponse(BaseResponse response) throws Exception {
        if (response.isSuccess()) {
            ((MapFragment) view).setLocationUpdateSent(true);
            // new Handler() binds to the calling thread's Looper, so this must run on a Looper
            // thread such as the main thread.
            Handler mHandler = new Handler();
            mHandler.postDelayed(() -> {
                // If no answer arrived in 15000 ms, this publishes false on channel 100, clears
                // locationUpdateSent, shows a seven-second error snackbar and moves the camera to
                // currentUser.
                if (!responded) {
                    eventBus.share(100, false);
                    ((MapFragment) view).locationUpdateSent = false;
                    // Snackbar.make throws when it finds no suitable parent, for example if
                    // getView() is null by then; the catch lets the camera move still run.
                    try {
                        Snackbar snackbar = Snackbar.make(
                                ((MapFragment) view).getView(),
                                ((MapFragment) view).getString(R.string.fragment_user_location_update_error),
                                Snackbar.LENGTH_LONG
                        );
                        // setDuration overrides LENGTH_LONG, so the bar stays for 7000 ms.
                        snackbar.setDuration(7000);
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ((MapFragment) view).moveCameraToUser(currentUser);
                }
            }, 15000);
        } else {
            ((MapFragment) view).setLocationUpdateSent(false);
            eventBus.share(100, false);
        }
    }

    public void publishLocation(LatLng location) {
        eventBus.share(219, location);
    }

    public void onError(Throwable throwable) throws Exception {
        eventBus.share(100, false);
    }

    /**
     * Unlike the refused path, the accepted path publishes nothing on channel 100.
     */
    public void onPushSent(BaseResponse response) throws Exception {
        // A refused request was not sent: nothing to wait for.
        if (!response.isSuccess()) {
            eventBus.share(100, false);
            return;
        }
        ((MapFragment) view).locationByPushDisabled = true;
        // stopLocationUpdates runs 20000 ms later, on the calling thread's Looper, whether or not
        // an answer came.
        Handler mHandler = new Handler();
        mHandler.postDelayed(
                () -> ((MapFragment) view).stopLocationUpdates(),
                20000
        );
        try {
            Snackbar snackbar = Snackbar.make(
                    ((MapFragment) view).rootView,
                    ((MapFragment) view).getString(R.string.fragment_map_location_by_push_sent),
                    Snackbar.LENGTH_LONG
            );
            snackbar.setDuration(7000);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles currentUser's block state: a blocked user is unblocked and any other user is
     * blocked, after which startTracking reads currentUser again.
     */
    public void sendLocationRequest() {
        String authName = PreferencesData.getProfileId();
        String userId = currentUser.getId();
        // The hash input is the plain concatenation of profile id, user id and salt, so profile id
        // p1 and user id u2 hash "p1u2" followed by the salt.
        String authHash = AppHelper.md5(authName + userId + "API_SALT_PLACEHOLDER");
        if (currentUser.isBlock()) {
            apiRepository.unblockUser(authName, userId, authHash)
                    // A failed request still reads the user again: the card shows what the server holds, or the error.
                    .onErrorReturn(throwable -> new BaseResponse())
                    .subscribe(response -> startTracking(currentUser));
        } else {
            apiRepository.blockUser(authName, userId, authHash)
                    .onErrorReturn(throwable -> new BaseResponse())
                    .subscribe(response -> startTracking(currentUser));
        }
    }

    /**
     * Publishes an integer code on channel 216; answerAlert and the "0" history branch use it.
     */
    public void sendEvent(int code) {
        eventBus.share(216, code);
    }

    /**
     * Publishes the text unchanged on channel 223.
     */
    public void sendMessage(String message) {
        eventBus.share(223, message);
    }

    /**
     * Stores the user, then publishes true on channel 100 before choosing a branch. A null user or
     * id publishes null on channel 199. An id of "10" or one containing "D" shows the card as it
     * is without a request. Any other id is fetched again, and the server copy replaces
     * currentUser.
     */
    public void startTracking(UserInfo user) {
        currentUser = user;
        eventBus.share(100, true);
        if (currentUser == null || currentUser.getId() == null) {
            eventBus.share(199, null);
        } else if (currentUser.getId().equals("10") || currentUser.getId().contains("D")) {
            ((MapFragment) view).showUserInfo(currentUser);
            eventBus.share(100, false);
        } else {
            String authName = PreferencesData.getProfileId();
            String authHash = SecurityUtils.signWithKey(authName, "API_SALT_PLACEHOLDER");
            String id = currentUser.getId();
            // Signs the profile id, not the tracked user's id; the completion path publishes false
            // on channel 100.
            apiRepository.getUserInfo(authName, authHash, id)
                    .subscribe(userInfo -> {
                        currentUser = userInfo;
                        if (following) {
                            MapFragment fragment = (MapFragment) view;
                            // Each fetch while following appends the new copy to trackPoints and
                            // redraws the whole list without clearing the map first, so three
                            // points add three HH:mm:ss-titled markers and two lines per call.
                            fragment.trackPoints.add(currentUser);
                            DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                            Marker previousMarker = null;
                            int i = 0;
                            // Redraws every tracked point and joins neighbours with a line
                            while (i < fragment.trackPoints.size()) {
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(fragment.trackPoints.get(i).getPosition());
                                markerOptions.title(timeFormat.format(fragment.trackPoints.get(i).getLastTime()));
                                Marker marker = fragment.googleMap.addMarker(markerOptions);
                                if (previousMarker != null) {
                                    LatLng from = previousMarker.getPosition();
                                    LatLng to = marker.getPosition();
                                    PolylineOptions lineOptions = new PolylineOptions();
                                    LatLng[] points = {from, to};
                                    lineOptions.addAll(Arrays.asList(points));
                                    fragment.googleMap.addPolyline(lineOptions);
                                }
                                i++;
                                previousMarker = marker;
                            }
                            // previousMarker is null only when trackPoints is empty. Otherwise it
                            // is the newest point, where the camera zooms to level 17, the pulse
                            // restarts and a beep plays.
                            if (previousMarker != null) {
                                fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(previousMarker.getPosition(), 17.0F));
                                LatLng lastPosition = previousMarker.getPosition();
                                ValueAnimator pulseAnimator = fragment.pulseAnimator;
                                if (pulseAnimator != null) {
                                    pulseAnimator.cancel();
                                }
                                Circle pulseCircle = fragment.pulseCircle;
                                if (pulseCircle != null) {
                                    pulseCircle.setCenter(lastPosition);
                                }
                                ValueAnimator.AnimatorUpdateListener listener = animation -> fragment.onPulseAnimationUpdate(lastPosition, animation);
                                // The old animator is cancelled first so only one pulse runs. The
                                // new one goes from 0 to 50 over 1000 ms, restarts forever, and
                                // passes each frame with the newest position to
                                // onPulseAnimationUpdate.
                                ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 50.0F);
                                animator.setDuration(1000L);
                                animator.addUpdateListener(listener);
                                animator.setRepeatCount(ValueAnimator.INFINITE);
                                animator.setRepeatMode(ValueAnimator.RESTART);
                                animator.start();
                                fragment.pulseAnimator = animator;
                                MediaPlayer player = MediaPlayer.create(fragment.getContext(), R.raw.live_tracking_beep);
                                // Stops the player once the beep has played.
                                player.setOnCompletionListener(MediaPlayer::stop);
                                player.start();
                            }
                        } else {
                            ((MapFragment) view).showUserInfo(currentUser);
                        }
                    }, throwable -> {
                        // Publishes null on channel 199 and shows the error; onComplete does not
                        // follow onError, so this path publishes nothing on channel 100.
                        eventBus.share(199, null);
                        ((MapFragment) view).showError(throwable.getLocalizedMessage());
                    }, () -> eventBus.share(100, false));
        }
    }

    public void onTrackingError(Throwable throwable) throws Exception {
        ((MapFragment) view).setLocationUpdateSent(false);
        eventBus.share(100, false);
    }

    /**
     * Publishes true on channel 100 first, in both directions. Turning on asks the server for the
     * premium state before anything changes locally.
     */
    public void setTrackingEnabled(boolean enabled) {
        eventBus.share(100, true);
        if (enabled) {
            String authMessage = PreferencesData.getProfileId();
            String authHash = SecurityUtils.signWithKey(authMessage, "API_SALT_PLACEHOLDER");
            // Calls apiService directly and applies RxTransformers.applySchedulers to it here.
            apiRepository.apiService.checkPremium(authMessage, authHash)
                    .compose(RxTransformers.applySchedulers())
                    .subscribe(baseResponse -> {
                        // A null or empty id ends handling here with nothing further published.
                        if (!TextUtils.isEmpty(baseResponse.getId())) {
                            if (baseResponse.getId().equals("3")) {
                                // An id of "3" with no currentUser, no user id or user id "10"
                                // also publishes nothing further; any other non-empty id publishes
                                // false on channel 100 and 1 on channel 216.
                                if (currentUser != null && currentUser.getId() != null && !currentUser.getId().equals("10")) {
                                    if (currentUser.isFriend()) {
                                        // following is set before the server agrees. The map and
                                        // trail are then cleared, the card collapses and a
                                        // 60-second LiveTrackingTimer ticking each second starts;
                                        // that timer fetches the user every fifth second and turns
                                        // tracking off when it ends.
                                        following = true;
                                        GoogleMap map = ((MapFragment) view).googleMap;
                                        if (map != null) {
                                            map.clear();
                                        }
                                        ((MapFragment) view).trackPoints.clear();
                                        ((MapFragment) view).setUserInfoExpanded(false);
                                        ((MapFragment) view).liveTrackingTimer = new LiveTrackingTimer((MapFragment) view, 60000, 1000);
                                        ((MapFragment) view).liveTrackingControlsLayout.setVisibility(View.VISIBLE);
                                        ((MapFragment) view).liveTrackingTimer.start();
                                        // As in loadHistory, the hash signs the user id and the
                                        // token is passed separately.
                                        String authMessage1 = SecurityUtils.generateToken(true, eventBus, 100);
                                        String authHash1 = SecurityUtils.signWithKey(currentUser.getId(), "API_SALT_PLACEHOLDER");
                                        apiRepository.startLiveUpdating(currentUser.getId(), authMessage1, authHash1)
                                                .subscribe(baseResponse1 -> {
                                                    // A refusal or an error undoes the start through
                                                    // stopLiveTracking and clears following; only the
                                                    // error path publishes false on channel 100.
                                                    if (!baseResponse1.isSuccess()) {
                                                        ((MapFragment) view).stopLiveTracking();
                                                        following = false;
                                                    }
                                                }, throwable -> {
                                                    ((MapFragment) view).stopLiveTracking();
                                                    following = false;
                                                    eventBus.share(100, false);
                                                });
                                    } else {
                                        ((MapFragment) view).showNotFriend();
                                        eventBus.share(100, false);
                                    }
                                }
                            } else {
                                eventBus.share(100, false);
                                eventBus.share(216, 1);
                            }
                        }
                    }, throwable -> eventBus.share(100, false));
        } else {
            // Turning off needs no request; with following cleared, later startTracking calls show
            // the user card again.
            following = false;
            ((MapFragment) view).stopLiveTracking();
            eventBus.share(100, false);
        }
    }

    // The names MapFragment and ShareMapPointDialog call these by.
    public void setLiveTracking(boolean enabled) {
        setTrackingEnabled(enabled);
    }

    public void answerAlert(int code) {
        sendEvent(code);
    }

    public void addEventAt(LatLng location) {
        publishLocation(location);
    }

    /**
     * This and the methods below forward their argument unchanged to one handler above under
     * another name.
     */
    public void onLocationRequestSent(BaseResponse response) throws Exception {
        onLocationRequestResponse(response);
    }

    public void onLocationRequestError(Throwable throwable) throws Exception {
        onTrackingError(throwable);
    }

    public void onMarkerLocationRequestSent(BaseResponse response) throws Exception {
        onPushSent(response);
    }

    public void onMarkerLocationRequestError(Throwable throwable) throws Exception {
        onError(throwable);
    }

    public void onHistoryCreated(BaseResponse response) throws Exception {
        onHistoryAccessResponse(response);
    }
}
