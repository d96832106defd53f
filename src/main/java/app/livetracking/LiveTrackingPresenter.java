/*
 * Drives the user-detail screen. It listens on the shared RxEventBus for the selected user and for
 * location events, calls ApiRepository for that user's info, location push, history, friendship,
 * blocking and live tracking, and pushes each result into the view, which it casts to UserFragment
 * throughout. The user field is set by the 210 subscription and replaced by every getUserInfo
 * reply, so most methods assume bindView ran and a user has arrived. Nearly every request
 * publishes true on channel 100 before it starts and false on its exit paths. Live tracking is a
 * one-minute session: startTracking sets isTrackingEnabled and starts a LiveTrackingTimer, whose
 * ticks call refreshTracking, which then draws a growing trail instead of the plain user view.
 */
package app.livetracking;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.jakewharton.rxbinding2.view.RxView;

import app.api.ApiRepository;
import app.api.RxTransformers;
import app.events.RxEventBus;
import app.util.AppHelper;
import app.security.SecurityUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.AddDelFriendBody;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserDialog;
import com.calvivo.app.data.UserInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LiveTrackingPresenter implements TrackingPresenter {

    /**
     * Taken from ApiRepository.getInstance in the constructor; api below is the same object, so
     * either name reaches the same repository.
     */
    public ApiRepository apiService;
    /** The same repository, as UserFragment reads it. */
    public ApiRepository api;
    public RxEventBus eventBus;
    public UserInfo user;
    public TrackingView view;
    /**
     * Volatile because Rx callbacks and the timer path both read and write it; while true,
     * refreshTracking appends each reply to the trail instead of calling showUser.
     */
    public volatile boolean isTrackingEnabled = false;
    /**
     * requestLocation clears this before a push and the 405 subscription sets it; the 15-second
     * check in requestLocation reports a failure only if it is still false by then.
     */
    public volatile boolean isClosed = false;

    /**
     * Almost every method casts view to UserFragment without a check, so the view passed here must
     * be one.
     */
    public LiveTrackingPresenter(TrackingView view) {
        this.view = view;
        eventBus = RxEventBus.getInstance();
        apiService = ApiRepository.getInstance();
        api = apiService;
    }

    @Override
    public void bindView() {
        view.setPresenter(this);

        // Each user published on 210 becomes the current user and triggers a reload, so this
        // subscription is where user first becomes non-null for the other methods.
        eventBus.subscribeLast(210, this, o -> {
            user = (UserInfo) o;
            refreshTracking();
        });

        // Setting isClosed first disarms any pending 15-second timeout from requestLocation before
        // the user is reloaded and success is shown.
        eventBus.subscribe(405, this, o -> {
            isClosed = true;
            refreshTracking();
            ((UserFragment) view).showLocationUpdateSuccess();
        });

        // A new location push is requested only while locationUpdateSent is false; the timeout in
        // requestLocation resets it, so a second 408 during the wait only shows a toast.
        eventBus.subscribe(408, this, o -> {
            UserFragment fragment = (UserFragment) view;
            if (!fragment.locationUpdateSent) {
                ((LiveTrackingPresenter) fragment.presenter).requestLocation();
            } else {
                Toast.makeText(App.context, fragment.getString(R.string.fragment_user_location_update_already_sent), Toast.LENGTH_LONG).show();
            }
        });

        // currentUserId is given the bus and channel 100 along with the flag; its result is the
        // session that is then signed for the alert request.
        String session = SecurityUtils.currentUserId(true, eventBus, 100);
        String signature = SecurityUtils.sign(session, "YOUR_API_SECRET");

        // Both the error and the completion callbacks publish false on 100, so the channel is
        // closed whether or not an alert arrives.
        apiService.getUserAlert(session, signature, "1")
                .subscribe(alert ->
                        ((UserFragment) view).showAlert(alert),
                        throwable -> eventBus.share(100, false),
                        () -> eventBus.share(100, false));
    }

    /**
     * Chooses unblock or block from the cached isBlock flag and reloads the user after a reply;
     * the token is an md5 of profile id, target id and secret, not a SecurityUtils.sign value.
     * user must already be loaded.
     */
    public void toggleBlock() {
        String userId = PreferencesData.getProfileId();
        String token = AppHelper.md5(userId + user.getId() + "YOUR_API_SECRET");

        if (user.isBlock()) {
            apiService.unblockUser(userId, user.getId(), token).subscribe(baseResponse -> refreshTracking());
        } else {
            apiService.blockUser(userId, user.getId(), token).subscribe(baseResponse -> refreshTracking());
        }
    }

    @Override
    public void register() {
        // register does not attach anything; it runs the same teardown as unbindView.
        unbindView();
    }

    @Override
    public void unbindView() {
        // Live-tracking controls are hidden only if a session is running; unregister is keyed by
        // this presenter, the same key passed to each subscribe call in bindView.
        if (isTrackingEnabled) {
            ((UserFragment) view).hideLiveTrackingControls();
        }
        eventBus.unregister(this);
    }

    /**
     * With no loaded user, nothing happens. For id "10" it only shows a toast, and only when a
     * phone number or email is present; any other id asks the server to push a location, for
     * friends only.
     */
    public void requestLocation() {
        if (user == null || user.getId() == null) {
            return;
        }

        if (user.getId().equals("10")) {

            if (user.getPhNumber() != null && !user.getPhNumber().isEmpty()) {
                UserFragment fragment = (UserFragment) view;
                Toast.makeText(fragment.getContext(), fragment.getString(R.string.feature_is_not_available), Toast.LENGTH_LONG).show();
            } else if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                UserFragment fragment = (UserFragment) view;
                Toast.makeText(fragment.getContext(), fragment.getString(R.string.feature_is_not_available), Toast.LENGTH_LONG).show();
            }
        } else {
            // Opens channel 100 and clears isClosed before the request, so a 405 that arrives
            // afterwards is what cancels the timeout.
            eventBus.share(100, true);
            isClosed = false;
            String userId = PreferencesData.getProfileId();

            String desideId = user.getId();
            // The target's id is signed here, whereas refreshTracking and addFriend sign the
            // profile id.
            String token = SecurityUtils.sign(desideId, "YOUR_API_SECRET");

            if (user.isFriend()) {
                apiService.getLocationByPush(desideId, userId, token)
                        .subscribe(baseResponse -> {
                            if (baseResponse.isSuccess()) {
                                ((UserFragment) view).setLocationSent(true);
                                // Timeout: 15000 ms after a successful push. For example, with the
                                // push at t=0 and no 405 by t=15 s, it closes 100, resets
                                // locationUpdateSent so 408 may ask again, shows a 7000 ms
                                // snackbar and falls back to the last known position.
                                new Handler().postDelayed(() -> {
                                            if (!isClosed) {
                                                eventBus.share(100, false);

                                                UserFragment fragment = (UserFragment) view;
                                                fragment.locationUpdateSent = false;

                                                // Snackbar.make throws if getView returns null; the
                                                // catch makes sure showUserLocation below still
                                                // runs.
                                                try {
                                                    Snackbar snackbar = Snackbar.make(fragment.getView(), fragment.getString(R.string.fragment_user_location_update_error), Snackbar.LENGTH_LONG);
                                                    snackbar.setDuration(7000);
                                                    snackbar.show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                ((UserFragment) view).showUserLocation(user);
                                            }
                                        }
                                        , 15000L);
                            } else {
                                ((UserFragment) view).setLocationSent(false);
                                // A refused push or a failed call clears the sent state and closes
                                // 100 at once, with no timeout armed.
                                eventBus.share(100, false);
                            }
                        }, throwable -> {
                            ((UserFragment) view).setLocationSent(false);
                            eventBus.share(100, false);
                        });
            } else {
                ((UserFragment) view).showNotFriend();
                ((UserFragment) view).setLocationSent(false);
                // Non-friends get the not-friend message and no request is made.
                eventBus.share(100, false);
            }
        }

    }

    /**
     * Reloads the current user, then shows it or, during a live session, adds it as a new trail
     * point. Channel 100 is opened first and the bottom sheet collapsed before any check.
     */
    public void refreshTracking() {
        eventBus.share(100, true);

        ((UserFragment) view).setBottomSheetExpanded(false);

        // With no user, 199 is published and the method stops without closing 100 itself.
        if (user == null || user.getId() == null) {
            eventBus.share(199, null);
            return;
        }

        // Ids equal to "10" or containing "D" are shown from the cached object with no server
        // request.
        if (user.getId().equals("10")
                || user.getId().contains("D")) {
            ((UserFragment) view).showUser(user);
            eventBus.share(100, false);
            return;
        }

        String userId = PreferencesData.getProfileId();
        String token = SecurityUtils.sign(userId, "YOUR_API_SECRET");
        String desideId = user.getId();

        // The reply replaces user, so later calls use the fresh copy. On completion 100 is closed;
        // on error 199 is published and the message toasted.
        apiService.getUserInfo(userId, token, desideId).subscribe(
                baseResponse -> {
                    user = baseResponse;
                    if (isTrackingEnabled) {
                        UserFragment fragment = (UserFragment) view;
                        // liveTrackingPoints keeps every reply of the session; startTracking
                        // clears it and the map at the start of each session.
                        fragment.liveTrackingPoints.add(user);
                        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

                        // one marker per tracked point, joined to the previous one by a line
                        Marker previousMarker = null;
                        // Every stored point is drawn on each refresh, each line joining point i-1
                        // to point i. For example, 3 points give 3 markers and 2 polylines, and
                        // previousMarker ends on the newest point.
                        for (int i = 0; i < fragment.liveTrackingPoints.size(); i++) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(fragment.liveTrackingPoints.get(i).getPosition());
                            markerOptions.title(timeFormat.format(fragment.liveTrackingPoints.get(i).getLastTime()));
                            Marker marker = fragment.map.addMarker(markerOptions);
                            if (previousMarker != null) {
                                LatLng from = previousMarker.getPosition();
                                LatLng to = marker.getPosition();
                                PolylineOptions polylineOptions = new PolylineOptions();
                                polylineOptions.addAll(Arrays.asList(from, to));
                                fragment.map.addPolyline(polylineOptions);
                            }
                            previousMarker = marker;
                        }

                        // Runs only when at least one point exists: centers the camera at zoom 17
                        // on the newest point, restarts the pulse there and plays a beep.
                        if (previousMarker != null) {
                            fragment.map.animateCamera(CameraUpdateFactory.newLatLngZoom(previousMarker.getPosition(), 17.0F));
                            LatLng position = previousMarker.getPosition();
                            // The old animator is cancelled before a new one takes its place, so
                            // repeated refreshes never leave two pulses driving animatePulse.
                            if (fragment.pulseAnimator != null) {
                                fragment.pulseAnimator.cancel();
                            }
                            if (fragment.pulseCircle != null) {
                                fragment.pulseCircle.setCenter(position);
                            }
                            // Animates 0 to 50 over 1000 ms and restarts forever; each frame hands
                            // the animation to animatePulse for this point until the next refresh
                            // cancels it.
                            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 50.0F);
                            animator.setDuration(1000L);
                            animator.addUpdateListener(animation -> fragment.animatePulse(position, animation));
                            animator.setRepeatCount(ValueAnimator.INFINITE);
                            animator.setRepeatMode(ValueAnimator.RESTART);
                            animator.start();
                            fragment.pulseAnimator = animator;

                            MediaPlayer player = MediaPlayer.create(fragment.getContext(), R.raw.live_tracking_beep);
                            // The player stops itself once the beep completes.
                            player.setOnCompletionListener(MediaPlayer::stop);
                            player.start();
                        }
                    } else {
                        ((UserFragment) view).showUser(user);
                    }
                },
                throwable -> {
                    eventBus.share(199, null);
                    ((UserFragment) view).showToast(throwable.getLocalizedMessage());
                }, () -> eventBus.share(100, false));
    }

    /**
     * Packs the current user's id and name into a UserDialog and publishes it on 206; user must be
     * loaded.
     */
    public void showUserDialog() {
        UserDialog dialog = new UserDialog();
        dialog.setUserId(user.getId());
        dialog.setUsername(user.getName());
        eventBus.share(206, dialog);
    }

    /**
     * Asks for confirmation in an AlertDialog named after the user: a friend gets the delete
     * wording with yes routed to onDeleteConfirm; anyone else gets the add wording with yes routed
     * to onCancelClick.
     */
    public void confirmToggleFriend() {
        if (user.isFriend()) {
            String name = user.getName();
            UserFragment fragment = (UserFragment) view;
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
            builder.setTitle(fragment.getString(R.string.fragment_user_delete_warning));
            builder.setMessage(fragment.getString(R.string.fragment_user_delete_are_you_sure, name));
            builder.setPositiveButton(R.string.yes, (dialog, which) -> fragment.onDeleteConfirm(dialog, which));
            builder.setNegativeButton(R.string.no, UserFragment::ignoreDialogClick);
            builder.setIcon(R.drawable.ic_warning);
            builder.show();
        } else {
            String name = user.getName();
            UserFragment fragment = (UserFragment) view;
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
            builder.setTitle(fragment.getString(R.string.fragment_user_add_warning));
            builder.setMessage(fragment.getString(R.string.fragment_user_add_are_you_sure, name));
            builder.setPositiveButton(R.string.yes, (dialog, which) -> fragment.onCancelClick(dialog, which));
            builder.setNegativeButton(R.string.no, UserFragment::ignoreDialogCancel);
            builder.setIcon(R.drawable.ic_warning);
            builder.show();
        }
    }

    /**
     * Fetches a friend's history. The first entry's name is checked before anything else: "0"
     * publishes 216 with 0, "5" asks whether to start history, and any other value means the list
     * holds route points.
     */
    public void loadHistory() {
        String userId = SecurityUtils.currentUserId(true, eventBus, 100);

        // user must be loaded; getId is read without a null check here.
        String desideId = user.getId();
        String token = SecurityUtils.sign(desideId, "YOUR_API_SECRET");

        if (user.isFriend()) {
            apiService.getUserHistory(desideId, token, userId).subscribe(baseResponse -> {
                        // An empty reply shows the empty-history state instead of reading entry 0.
                        if (baseResponse.size() > 0) {
                            if (baseResponse.get(0).getName().equals("0")) {
                                sendEvent(0);
                            } else if (baseResponse.get(0).getName().equals("5")) { // Not Started Yet
                                String name = user.getName();
                                UserFragment fragment = (UserFragment) view;
                                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                                builder.setTitle(fragment.getString(R.string.fragment_user_need_to_start_history_warning, name));
                                builder.setMessage(R.string.fragment_user_need_to_start_history_are_you_sure);
                                builder.setPositiveButton(R.string.yes, (dialog, which) -> fragment.onHistoryRequestClick(dialog, which));
                                builder.setNegativeButton(R.string.no, UserFragment::ignoreDialogDismiss);
                                builder.setIcon(R.drawable.ic_warning);
                                builder.show();
                            } else {
                                UserFragment fragment = (UserFragment) view;
                                fragment.showMapSnapshot(false);
                                fragment.setBottomSheetExpanded(false);

                                List<String> lastTimeStringList = new ArrayList<>();
                                List<Date> dates = new ArrayList<>();
                                DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

                                // one entry per distinct day
                                for (UserInfo info : baseResponse) {
                                    // Days are keyed by their dd.MM.yyyy string, keeping the first
                                    // timestamp seen for each. For example, points at 10:00 and
                                    // 18:00 on one day and 09:00 on the next give two dates.
                                    String dateString = dateFormat.format(info.getLastTime());
                                    if (!lastTimeStringList.contains(dateString)) {
                                        lastTimeStringList.add(dateString);
                                        dates.add(info.getLastTime());
                                    }
                                }

                                // Sorted ascending, so historyIndex = size - 1 starts on the
                                // latest day; dates always has at least one element because the
                                // reply is non-empty.
                                Collections.sort(dates);
                                DateFormat renderDateFormat = new SimpleDateFormat("EEEE, dd MMMM yy");
                                fragment.historyIndex = dates.size() - 1;
                                fragment.historyLayout.setVisibility(View.VISIBLE);
                                // the date and its arrows
                                fragment.historyControlsLayout.setVisibility(View.VISIBLE);
                                fragment.historyDateTextView.setText(renderDateFormat.format(dates.get(fragment.historyIndex)));

                                // Only the selected day's route is drawn, from the full reply and
                                // that day's date.
                                fragment.drawRoute(baseResponse, dates.get(fragment.historyIndex));

                                // Both arrow handlers get the same sorted dates and full reply, so
                                // they can move historyIndex and redraw without a new request.
                                RxView.clicks(fragment.historyLeftImageView).subscribe(click -> fragment.onPreviousDate(renderDateFormat, dates, baseResponse, click));

                                RxView.clicks(fragment.historyRightImageView).subscribe(click -> fragment.onNextDate(dates, renderDateFormat, baseResponse, click));

                            }
                        } else {
                            ((UserFragment) view).showHistoryEmpty();
                        }
                    },
                    throwable -> {
                        ((UserFragment) view).showMessage(throwable.getLocalizedMessage());
                        // A failed call shows its message and then closes 100; on success the
                        // completion callback closes it.
                        eventBus.share(100, false);
                    },
                    () -> eventBus.share(100, false));
        } else {
            ((UserFragment) view).showNotFriend();
            eventBus.share(100, false);
        }
    }

    /**
     * History is reloaded only when the reply reports success; onHistoryResponse delegates here.
     */
    public void onResponseReceived(BaseResponse baseResponse) throws Exception {
        if (baseResponse.isSuccess()) {
            loadHistory();
        }
    }

    /**
     * Signs the profile id and sends the user's pass only for target "10", otherwise null. On
     * success it shows the added state and reloads the user; errors are toasted.
     */
    public void addFriend() {
        String userId = PreferencesData.getProfileId();
        String desideId = user.getId();
        String token = SecurityUtils.sign(userId, "YOUR_API_SECRET");

        String pass = null;
        if (desideId.equals("10")) {
            pass = user.getPass();
        }

        apiService.addFriend(userId, desideId, token, pass).subscribe(baseResponse -> {
            ((UserFragment) view).showUserAdded();
            refreshTracking();
        }, throwable -> {
            ((UserFragment) view).showToast(throwable.getLocalizedMessage());
        });
    }

    /**
     * Sends the same fields as addFriend, wrapped in an AddDelFriendBody and sent through the
     * repository's api with applySchedulers added at this call.
     */
    public void deleteFriend() {

        String userId = PreferencesData.getProfileId();
        String desideId = user.getId();
        String token = SecurityUtils.sign(userId, "YOUR_API_SECRET");

        String pass = null;
        if (desideId.equals("10")) {
            pass = user.getPass();
        }
        apiService.api.delFriend(new AddDelFriendBody(userId, desideId, token, pass))
                .compose(RxTransformers.applySchedulers())
                .subscribe(baseResponse -> {
                    ((UserFragment) view).showUserDeleted();
                    refreshTracking();
                }, throwable -> {
                    ((UserFragment) view).showToast(throwable.getLocalizedMessage());
                });
    }

    /**
     * Publishes the given alert type on 216; loadHistory uses 0 here and startTracking publishes 1
     * directly.
     */
    public void sendEvent(int alertType) {
        eventBus.share(216, alertType);
    }

    /**
     * With true, it checks the premium status first and starts a session only when the id is "3"
     * and the loaded user is a friend other than "10". With false, it ends the session at once.
     */
    public void startTracking(boolean track) {
        eventBus.share(100, true);
        if (track) {

            String userId = PreferencesData.getProfileId();
            String token = SecurityUtils.sign(userId, "YOUR_API_SECRET");

            apiService.api.checkPremium(userId, token)
                    .compose(RxTransformers.applySchedulers())
                    .subscribe(checkPremiumResponse -> {
                        // An empty id stops here with no further step, as do the no-user and "10"
                        // returns below.
                        if (!TextUtils.isEmpty(checkPremiumResponse.getId())) {
                            if (checkPremiumResponse.getId().equals("3")) {
                                if (user == null || user.getId() == null) {
                                    return;
                                }

                                if (user.getId().equals("10"))
                                    return;

                                // Starting a session clears the map and the trail so the points
                                // drawn come only from this session.
                                if (user.isFriend()) {
                                    isTrackingEnabled = true;
                                    UserFragment fragment = (UserFragment) view;
                                    if (fragment.map != null) {
                                        fragment.map.clear();
                                    }
                                    fragment.liveTrackingPoints.clear();

                                    fragment.setBottomSheetExpanded(false);

                                    // 60000 ms in 1000 ms ticks: LiveTrackingTimer refreshes on
                                    // every fifth second and calls startTracking(false) when it
                                    // finishes.
                                    fragment.countDownTimer = new LiveTrackingTimer(fragment, 60000L, 1000L);
                                    fragment.liveTrackingTimerLayout.setVisibility(View.VISIBLE);
                                    fragment.countDownTimer.start();

                                    String session = SecurityUtils.currentUserId(true, eventBus, 100);
                                    String userId2 = user.getId();
                                    String token2 = SecurityUtils.sign(userId2, "YOUR_API_SECRET");
                                    // The target's id is signed, and the session comes from
                                    // currentUserId as in bindView.
                                    apiService.startLiveUpdating(userId2, session, token2).subscribe(baseResponse -> {
                                                // A refused start or a failed call both undo the
                                                // flag and hide the controls; only the failure path
                                                // also closes 100.
                                                if (!baseResponse.isSuccess()) {
                                                    ((UserFragment) view).hideLiveTrackingControls();
                                                    isTrackingEnabled = false;
                                                }
                                            },
                                            throwable -> {
                                                ((UserFragment) view).hideLiveTrackingControls();
                                                isTrackingEnabled = false;
                                                eventBus.share(100, false);

                                            });
                                } else {
                                    ((UserFragment) view).showNotFriend();
                                    eventBus.share(100, false);
                                }
                            } else {
                                // A non-empty id other than "3" closes 100 and publishes 216 with
                                // 1.
                                eventBus.share(100, false);
                                eventBus.share(216, 1);
                            }
                        }
                    }, throwable -> eventBus.share(100, false));
        } else {
            // Clearing the flag first makes any refreshTracking reply that arrives later show the
            // user normally instead of adding a trail point.
            isTrackingEnabled = false;
            ((UserFragment) view).hideLiveTrackingControls();
            eventBus.share(100, false);
        }
    }

    /**
     * Publishes false on 100; onHistoryRequestComplete delegates here.
     */
    public void hideProgress() throws Exception {
        eventBus.share(100, false);
    }

    /**
     * The message is published on 223; openUrl uses the same path.
     */
    public void showError(String message) {
        eventBus.share(223, message);
    }

    // The names UserFragment calls these by.
    public void requestLocationUpdate() {
        requestLocation();
    }

    /**
     * The url goes to showError, so it is published on 223 like any error message.
     */
    public void openUrl(String url) {
        showError(url);
    }

    public void onHistoryResponse(BaseResponse baseResponse) throws Exception {
        onResponseReceived(baseResponse);
    }

    public void onHistoryRequestComplete() throws Exception {
        hideProgress();
    }
}
