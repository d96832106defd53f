/*
 * Shows one user's profile and map position on a screen made of a map and a bottom sheet, and
 * passes the screen's taps on to a LiveTrackingPresenter. onCreateView finds the views, adds a
 * SupportMapFragment as a child and creates the presenter. Once the map arrives, onMapReady stores
 * it and calls the presenter's bindView. Public methods such as showUser, showAlert, drawRoute and
 * onPulseUpdate update the screen when they are called. Most fields are public, so other classes
 * can read and change them. The presenter field is cast to LiveTrackingPresenter wherever a call
 * specific to that class is needed. The map field stays null until onMapReady, so showUserLocation
 * does nothing before then, and drawRoute and onPulseUpdate must only be called after that point.
 */
package app.livetracking;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jakewharton.rxbinding2.view.RxView;

import androidx.fragment.app.FragmentTransaction;

import app.security.SecurityUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import app.dialog.InfoDialog;
import app.ui.BaseFragment;
import app.util.AppHelper;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.Alert;
import com.calvivo.app.data.NewHistoryBody;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.wasabeef.blurry.Blurry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UserFragment extends BaseFragment implements TrackingView, OnMapReadyCallback {

    /**
     * Holds the fully qualified class name, which getTitleKey returns as this screen's title key.
     */
    public static final String TAG = UserFragment.class.getName();

    /**
     * Declared as the TrackingPresenter interface, but onCreateView always assigns a
     * LiveTrackingPresenter, which is what the many casts in this class rely on.
     */
    public TrackingPresenter presenter;

    /**
     * Set by onCreateView. showUser reads its context for Glide and its resources for the
     * transparent battery background.
     */
    public View rootView;

    // Bottom sheet elements

    public ConstraintLayout bottomSheetLayout;
    public BottomSheetBehavior bottomSheetBehavior;
    public CircleImageView userImageView;
    public TextView userNameTextView;
    public TextView friendStatusTextView;
    public TextView subscriptionTypeTextView;
    public TextView statusTextView;
    public TextView batteryTextView;
    public ImageView updateLocationImageView;
    public TextView updatedTimeTextView;
    public ConstraintLayout liveTrackingLayout;
    public ConstraintLayout routeLayout;
    public ConstraintLayout messagingLayout;
    public ConstraintLayout historyLayout;
    public TextView blockUnblockTextView;
    public ConstraintLayout blockUnblockLayout;
    /**
     * Created in onMapReady and set as the map's marker click listener, so marker taps go to it
     * instead of the map's default handling.
     */
    public ClusterManager<ClusterItem> clusterManager;

    public TextView locationUnavailableTextView;
    public ImageView mapSnapshotImageView;

    public ConstraintLayout liveTrackingControlsLayout;
    /** The same layout, as LiveTrackingPresenter reads it. */
    public ConstraintLayout liveTrackingTimerLayout;
    public TextView liveTrackingTimerTextView;
    public TextView liveTrackingStopTextView;
    /**
     * Cancelled, together with pulseAnimator, by hideLiveTrackingControls. Neither is started in
     * this class.
     */
    public CountDownTimer countDownTimer;
    public ValueAnimator pulseAnimator;
    /**
     * The circle drawn by onPulseUpdate. It stays null until the first pulse frame, and
     * hideLiveTrackingControls sets it back to null so that the next pulse creates a new circle.
     */
    public Circle pulseCircle;

    public ConstraintLayout historyControlsLayout;
    public TextView historyDateTextView;
    public ImageView historyLeftImageView;
    public ImageView historyRightImageView;

    public List<UserInfo> liveTrackingPoints = new ArrayList<>();
    /**
     * Position in the list of history dates. onPreviousDate and onNextDate keep it within 0 to
     * dates.size() - 1.
     */
    public int historyIndex = 0;
    /**
     * Read by the update-location click handler: once true, further taps show a toast instead of
     * sending another request. showUser resets it to false, and setLocationSent sets it.
     */
    public boolean locationUpdateSent = false;
    /**
     * Null until onMapReady delivers the GoogleMap.
     */
    public GoogleMap map;

    @Override
    public int getTitleResId() {
        return R.string.fragment_user_title;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user, container, false);

        // The map container is only needed for its id, which the SupportMapFragment transaction
        // below uses.
        FrameLayout mapContainer = rootView.findViewById(R.id.fragment_user_map_container);
        locationUnavailableTextView = rootView.findViewById(R.id.fragment_user_location_unavailable_text_view);
        mapSnapshotImageView = rootView.findViewById(R.id.fragment_user_map_snapshot_image_view);
        bottomSheetLayout = rootView.findViewById(R.id.fragment_user_bottom_sheet_layout);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        userImageView = rootView.findViewById(R.id.fragment_user_image_view);
        userNameTextView = rootView.findViewById(R.id.fragment_user_name_text_view);
        friendStatusTextView = rootView.findViewById(R.id.fragment_user_friend_status_text_view);
        subscriptionTypeTextView = rootView.findViewById(R.id.fragment_user_subscription_type_text_view);
        statusTextView = rootView.findViewById(R.id.fragment_user_status_text_view);
        batteryTextView = rootView.findViewById(R.id.fragment_user_battery_text_view);
        updateLocationImageView = rootView.findViewById(R.id.fragment_user_update_location_image_view);
        // Hidden from the start, and nothing in this class shows it again, so its click handler
        // only fires if another class makes it visible.
        updateLocationImageView.setVisibility(View.GONE);
        updatedTimeTextView = rootView.findViewById(R.id.fragment_user_updated_time_text_view);
        liveTrackingLayout = rootView.findViewById(R.id.fragment_user_live_tracking_layout);
        routeLayout = rootView.findViewById(R.id.fragment_user_route_layout);
        messagingLayout = rootView.findViewById(R.id.fragment_user_messaging_layout);
        historyLayout = rootView.findViewById(R.id.fragment_user_history_layout);
        blockUnblockTextView = rootView.findViewById(R.id.fragment_user_block_unblock_text_view);
        blockUnblockLayout = rootView.findViewById(R.id.fragment_user_block_unblock_layout);
        liveTrackingControlsLayout = rootView.findViewById(R.id.fragment_user_live_tracking_controls_layout);
        // Both fields refer to the same view object, so changing the visibility of one changes the
        // other.
        liveTrackingTimerLayout = liveTrackingControlsLayout;
        liveTrackingTimerTextView = rootView.findViewById(R.id.fragment_user_live_tracking_timer_text_view);
        liveTrackingStopTextView = rootView.findViewById(R.id.fragment_user_live_tracking_stop_text_view);
        historyControlsLayout = rootView.findViewById(R.id.fragment_user_history_controls_layout);
        historyDateTextView = rootView.findViewById(R.id.fragment_user_history_date_text_view);
        historyLeftImageView = rootView.findViewById(R.id.fragment_user_history_left_image_view);
        historyRightImageView = rootView.findViewById(R.id.fragment_user_history_right_image_view);

        // The map fragment is added into the container as a child fragment, and getMapAsync
        // registers this class, so onMapReady runs once the map is ready.
        SupportMapFragment mapFragment = new SupportMapFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_user_map_container, mapFragment, null);
        transaction.commit();
        mapFragment.getMapAsync(this);

        // Created here and not in onResume, so presenter is set before onResume calls
        // presenter.resume().
        presenter = new LiveTrackingPresenter(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A screen left behind stops listening: it would still answer the next user's 210.
        presenter.register();
    }

    @Override
    public void setPresenter(TrackingPresenter presenter) {
        // The cast is to the parameter's declared type, so any TrackingPresenter is accepted here.
        // Later casts to LiveTrackingPresenter would throw ClassCastException for any other kind.
        this.presenter = (TrackingPresenter) presenter;
    }

    public void showUser(UserInfo user) {
        // The user may arrive after the screen was left (Back before the answer): nothing to show.
        if (getActivity() == null) {
            return;
        }
        // Hides any blurred "location unavailable" snapshot left from an earlier user.
        // showUserLocation at the end may show it again.
        showMapSnapshot(false);
        bottomSheetBehavior.addBottomSheetCallback(new SheetStateCallback(this));

        RxView.clicks(updateLocationImageView)
                .subscribe(v -> {
                    if (!locationUpdateSent) {
                        ((LiveTrackingPresenter) presenter).requestLocationUpdate();
                    } else {
                        Toast.makeText(App.instance, getString(R.string.fragment_user_location_update_already_sent), Toast.LENGTH_LONG).show();
                    }
                });

        RxView.clicks(liveTrackingLayout)
                .subscribe(v -> {
                    // The tracking flag decides between starting tracking and showing a toast. The
                    // stop label below is the only control here that calls startTracking(false).
                    if (!((LiveTrackingPresenter) presenter).isTrackingEnabled) {
                        ((LiveTrackingPresenter) presenter).startTracking(true);
                    } else {
                        Toast.makeText(App.instance, getString(R.string.fragment_user_location_update_already_sent), Toast.LENGTH_LONG).show();
                    }
                });

        RxView.clicks(liveTrackingStopTextView)
                .subscribe(v -> {
                    if (((LiveTrackingPresenter) presenter).isTrackingEnabled) {
                        ((LiveTrackingPresenter) presenter).startTracking(false);
                    }
                });

        // Opens directions to the user's position, or reports that it is unknown
        RxView.clicks(routeLayout)
                .subscribe(v -> {
                    LiveTrackingPresenter livePresenter = (LiveTrackingPresenter) presenter;
                    // Both coordinates being exactly 0.0 is treated as "no position known". A user
                    // at 0.0 and 5.0, for example, still gets directions.
                    if (livePresenter.user.getX() == 0.0 && livePresenter.user.getY() == 0.0) {
                        ((UserFragment) livePresenter.view).showRouteError();
                    } else {
                        double x = livePresenter.user.getX();
                        double y = livePresenter.user.getY();
                        // Double.valueOf boxes the coordinates for the %s placeholders, so they
                        // are printed with Double.toString.
                        String url = String.format("http://maps.google.com/maps?daddr=%s,%s", Double.valueOf(x), Double.valueOf(y));
                        ((LiveTrackingPresenter) ((UserFragment) livePresenter.view).presenter).openUrl(url);
                    }
                });

        RxView.clicks(messagingLayout)
                .subscribe(v -> {
                    ((LiveTrackingPresenter) presenter).showUserDialog();
                });

        RxView.clicks(historyLayout)
                .subscribe(v -> {
                    ((LiveTrackingPresenter) presenter).loadHistory();
                });

        RxView.clicks(blockUnblockLayout)
                .subscribe(v -> {
                    ((LiveTrackingPresenter) presenter).toggleBlock();
                });

        // Resets the "update already sent" flag, so a newly shown user can receive one location
        // request.
        locationUpdateSent = false;

        // The stub drawable stays in the view until the picture at getPicUrl has loaded.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(rootView.getContext()).asBitmap();
        requestBuilder.apply(new RequestOptions().placeholder(R.drawable.ic_man_user_image_stub));
        requestBuilder.load(user.getPicUrl());
        requestBuilder.into(userImageView);

        userNameTextView.setText(user.getName());

        // The case is chosen by the enum constant's position, not by its name. Positions 0, 1 and
        // 3 make the label tappable and route taps to confirmToggleFriend. Position 2 clears any
        // earlier listener. Any other position leaves the label as it was.
        switch (user.getFriendStatus().ordinal()) {
            case 0:
                friendStatusTextView.setVisibility(View.VISIBLE);
                friendStatusTextView.setText(getActivity().getResources().getString(R.string.fragment_user_already_friend));
                friendStatusTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
                friendStatusTextView.setBackgroundResource(R.drawable.rounded_purple_border_1dp_background);
                friendStatusTextView.setOnClickListener(view -> ((LiveTrackingPresenter) presenter).confirmToggleFriend());
                break;
            case 1:
                friendStatusTextView.setVisibility(View.VISIBLE);
                friendStatusTextView.setText(getActivity().getResources().getString(R.string.fragment_user_add_to_friends));
                friendStatusTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
                friendStatusTextView.setBackgroundResource(R.drawable.rounded_purple_border_1dp_background);
                friendStatusTextView.setOnClickListener(view -> ((LiveTrackingPresenter) presenter).confirmToggleFriend());
                break;
            case 2:
                friendStatusTextView.setVisibility(View.VISIBLE);
                friendStatusTextView.setText(getActivity().getResources().getString(R.string.fragment_user_out_request));
                friendStatusTextView.setTextColor(getActivity().getResources().getColor(R.color.magic_purple));
                friendStatusTextView.setBackgroundResource(R.drawable.rounded_gray_background);
                friendStatusTextView.setOnClickListener(null);
                break;
            case 3:
                friendStatusTextView.setVisibility(View.VISIBLE);
                friendStatusTextView.setText(getActivity().getResources().getString(R.string.fragment_user_in_request));
                friendStatusTextView.setTextColor(getActivity().getResources().getColor(R.color.magic_purple));
                friendStatusTextView.setBackgroundResource(R.drawable.rounded_gray_background);
                friendStatusTextView.setOnClickListener(view -> ((LiveTrackingPresenter) presenter).confirmToggleFriend());
                break;
        }

        // The premium number is used directly as an index into the subscription_type string array,
        // so it must lie inside that array's bounds.
        int subscriptionType = user.getPremiumAsNumber();
        subscriptionTypeTextView.setText(getResources().getStringArray(R.array.subscription_type)[subscriptionType]);

        // Only the values 3, 4 and 5 keep the label and give it a color. Any other value hides it:
        // with 0, the text is set from the array first and then hidden.
        switch (subscriptionType) {
            case 3: {
                subscriptionTypeTextView.setTextColor(getResources().getColor(R.color.magic_purple));
                break;
            }
            case 4: {
                subscriptionTypeTextView.setTextColor(getResources().getColor(R.color.gray600));
                break;
            }
            case 5: {
                subscriptionTypeTextView.setTextColor(getResources().getColor(R.color.magic_purple));
                break;
            } default: {
                subscriptionTypeTextView.setVisibility(View.GONE);
                break;
            }
        }

        statusTextView.setText(user.getStatus());
        updatedTimeTextView.setText(getString(R.string.fragment_user_updated_time, user.getRelativeLastTime()));

        // A reading of 70 or more shows green, 30 to 69 shows yellow, and anything lower shows
        // red. For example, "45" parses to 45 and shows "45%" on yellow. Text that does not parse,
        // such as "n/a", falls to the catch block and shows "n/a%" on red.
        if (user.getBat() != null && !user.getBat().isEmpty()) {
            try {
                int batteryValue = Integer.parseInt(user.getBat());

                if (batteryValue >= 70) {
                    batteryTextView.setText(user.getBat() + "%");
                    batteryTextView.setBackgroundResource(R.drawable.ic_battery_green);
                } else if (batteryValue >= 30) {
                    batteryTextView.setText(user.getBat() + "%");
                    batteryTextView.setBackgroundResource(R.drawable.ic_battery_yellow);
                } else {
                    batteryTextView.setText(user.getBat() + "%");
                    batteryTextView.setBackgroundResource(R.drawable.ic_batter_red);
                }
            } catch (Exception e) {
                e.printStackTrace();
                batteryTextView.setText(user.getBat() + "%");
                batteryTextView.setBackgroundResource(R.drawable.ic_batter_red);
            }
        } else {
            // With no battery value, the text and the background are both cleared, so an earlier
            // user's reading does not stay on screen.
            batteryTextView.setText(null);
            batteryTextView.setBackgroundColor(rootView.getResources().getColor(android.R.color.transparent));
        }

        // Messaging, history and blocking are hidden for the id "10", for any id containing "D"
        // and for the signed-in profile's own id. Only the other users get a block or unblock
        // label.
        if (user.getId().equals("10") || user.getId().contains("D") || user.getId().equals(PreferencesData.getProfileId())) {
            messagingLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            blockUnblockLayout.setVisibility(View.GONE);
        } else {
            if (user.isBlock()) {
                blockUnblockTextView.setText(R.string.fragment_user_unblock_label);
            } else {
                blockUnblockTextView.setText(R.string.fragment_user_block_label);
            }
        }

        // Drawing the position last means the map update runs after every label is set. It is
        // skipped if the map has not arrived yet.
        showUserLocation(user);
    }

    public void showUserLocation(UserInfo user) {
        // Before onMapReady there is no map. The presenter's bindView runs from onMapReady, after
        // map is set.
        if (map == null) {
            return;
        }

        // Clearing removes every earlier marker, route line and circle before the new position is
        // drawn.
        map.clear();
        LatLng userPosition = user.getPosition();

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker);
        // A position of exactly 0,0 counts as unknown. If a last position is stored, the camera
        // jumps there without animation at zoom 17 and a blurred snapshot covers the map. If none
        // is stored, the marker is placed at 0,0.
        if (userPosition.latitude == 0 && userPosition.longitude == 0 && PreferencesData.getLastPosition() != null) {

            LatLng lastPosition = PreferencesData.getLastPosition();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPosition, 17.0F));

            showMapSnapshot(true);

        } else {

            map.addMarker(new MarkerOptions().position(userPosition).icon(icon));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(userPosition, 17.0F));
        }
    }

    public final void showMapSnapshot(boolean show) {
        if (show) {
            // The snapshot is taken 500 ms after this call, through a Handler on the calling
            // thread's looper. show is only true when called from showUserLocation, after map has
            // been checked for null.
            new Handler().postDelayed(() -> {
                map.snapshot(bitmap -> {
                    locationUnavailableTextView.setVisibility(View.VISIBLE);
                    mapSnapshotImageView.setVisibility(View.VISIBLE);
                    // The raw snapshot is shown first and then replaced by a copy blurred with
                    // radius 10 and sampling 2.
                    mapSnapshotImageView.setImageBitmap(bitmap);

                    Blurry.with(getActivity())
                            .radius(10)
                            .sampling(2)
                            .from(bitmap)
                            .into(mapSnapshotImageView);
                });
            }, 500);
        } else {
            locationUnavailableTextView.setVisibility(View.GONE);
            mapSnapshotImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // map is assigned before bindView, so any showUserLocation reached from there does not
        // return early on a null map.
        this.map = map;
        clusterManager = new ClusterManager<>(getContext(), this.map);
        this.map.setOnMarkerClickListener(clusterManager);
        presenter.bindView();
    }

    public void showUserDeleted() {
        Toast.makeText(App.instance, getString(R.string.fragment_user_deleted), Toast.LENGTH_LONG).show();
    }

    public void showUserAdded() {
        Toast.makeText(App.instance, getString(R.string.fragment_user_added), Toast.LENGTH_LONG).show();
    }

    public void showRouteError() {
        Toast.makeText(App.instance, getString(R.string.fragment_user_route_error), Toast.LENGTH_LONG).show();
    }

    public void showHistoryEmpty() {
        Toast.makeText(App.instance, getString(R.string.fragment_user_need_history_empty), Toast.LENGTH_LONG).show();
    }

    public void showNotFriend() {
        Toast.makeText(App.instance, getString(R.string.fragment_user_is_not_friend), Toast.LENGTH_LONG).show();
    }

    public void showAlert(Alert alert) {
        InfoDialog dialog = new InfoDialog();
        dialog.alert = alert;
        // Each dialog button has its own action. "No thanks" only dismisses the dialog. "Got it"
        // and "acknowledge" send presenter events 0 and 1. Rating posts event 223 with the URL on
        // the presenter's event bus.
        dialog.listener = new InfoDialog.InfoDialogListener() {

            @Override
            public void onNoThanks() {
                dialog.dismiss();
            }

            @Override
            public void onGotIt() {
                ((LiveTrackingPresenter) presenter).sendEvent(0);
            }

            @Override
            public void onAcknowledge() {
                ((LiveTrackingPresenter) presenter).sendEvent(1);
            }

            @Override
            public void onRate(String url) {
                ((LiveTrackingPresenter) presenter).eventBus.post(223, url);
            }

            @Override
            public void onOpenLink(String url) {
                // Opens the link through any app that handles ACTION_VIEW for the parsed URI.
                // startActivity throws if no app can handle it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }

            @Override
            public void onRateWithStars(String url, int stars) {
                // One to three stars open an email to the support address. The email text includes
                // the alert's user id, a fixed app version string, the Android release, the device
                // model and App.countryCode. Four stars or more post the URL the same way onRate
                // does.
                if (stars < 4) {
                    String recipient = getString(R.string.support_email);
                    String subject = getString(R.string.app_issue_mail_subject);
                    String text = getString(R.string.app_issue_mail_text, alert.getUserId(), "1.1.3", Build.VERSION.RELEASE, Build.MODEL, App.countryCode);
                    AppHelper.sendEmail(getActivity(), recipient, subject, text);
                } else {
                    ((LiveTrackingPresenter) presenter).eventBus.post(223, url);
                }
            }
        };

        // Shown on getFragmentManager(), the fragment manager this fragment belongs to, not the
        // child manager that holds the map.
        dialog.show(getFragmentManager(), InfoDialog.TAG);
    }

    public void showToast(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }

    public void showLocationUpdateSuccess() {
        try {
            // Snackbar.make throws when getView() is null or has no suitable parent, for example
            // after the view is gone. The catch only prints the stack trace, so the message is
            // dropped.
            final Snackbar snackbar = Snackbar.make(getView(), getString(R.string.fragment_user_location_update_success), Snackbar.LENGTH_LONG);
            // 7000 ms replaces the LENGTH_LONG duration passed to make.
            snackbar.setDuration(7000);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLiveTrackingControls() {
        // Each of the three parts is checked for null first, so this can run before any pulse or
        // timer has started.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (pulseCircle != null) {
            pulseCircle.remove();
            // Resetting pulseCircle to null makes the next onPulseUpdate add a new circle instead
            // of resizing the removed one.
            pulseCircle = null;
        }

        liveTrackingControlsLayout.setVisibility(View.GONE);
    }

    public void setLocationSent(boolean locationSent) {
        locationUpdateSent = locationSent;
        // Recording the sent state also collapses the bottom sheet.
        setBottomSheetExpanded(false);
    }

    public void setBottomSheetExpanded(boolean expanded) {
        bottomSheetBehavior.setState(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);

        // Expanding the sheet while history is showing hides the history controls. It then redraws
        // the user's current position, and the map.clear in showUserLocation removes the drawn
        // route.
        if (expanded && historyControlsLayout.getVisibility() == View.VISIBLE) {
            historyControlsLayout.setVisibility(View.GONE);

            LiveTrackingPresenter livePresenter = (LiveTrackingPresenter) presenter;
            UserInfo user = livePresenter.user;

            if (user != null) {
                ((UserFragment) livePresenter.view).showUserLocation(user);
            }
        }
    }

    public void showMessage(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }

    public void onPreviousDate(DateFormat df, List<Date> dates, List<UserInfo> users, Object view) throws Exception {
        // historyIndex only steps back while it is above 0. With three dates, for example, index 1
        // moves to 0 and draws that day, and a second call at 0 does nothing.
        if (historyIndex > 0) {
            historyIndex--;
            historyDateTextView.setText(df.format(dates.get(historyIndex)));
            drawRoute(users, dates.get(historyIndex));
        }
    }

    public void onNextDate(List<Date> dates, DateFormat df, List<UserInfo> users, Object view) throws Exception {
        // The upper limit is dates.size() - 1. An empty list gives -1, so nothing happens. This
        // method takes dates before df, which is the reverse of the order onPreviousDate uses.
        if (historyIndex < dates.size() - 1) {
            historyIndex++;
            historyDateTextView.setText(df.format(dates.get(historyIndex)));
            drawRoute(users, dates.get(historyIndex));
        }
    }

    public final void drawRoute(List<UserInfo> users, Date date) {
        // Both formats use the default locale and time zone. Points and the chosen date are
        // compared by their dd.MM.yyyy text, so any time on the same calendar day counts as a
        // match.
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        DateFormat tf = new SimpleDateFormat("HH:mm:ss");

        Marker previous = null;

        map.clear();

        // Points are taken in list order. Each matching point gets a marker titled with its
        // HH:mm:ss time, and each pair of consecutive matches is joined by a two-point polyline.
        // For example, matches at 09:00, 12:00 and 18:00 give three markers and two lines, and
        // points from other days are skipped.
        for (int j = 0; j < users.size(); j++) {
            if (df.format(users.get(j).getLastTime()).equals(df.format(date))) {
                Marker marker = map.addMarker(new MarkerOptions().position(users.get(j).getPosition()).title(tf.format(users.get(j).getLastTime())));

                if (previous != null) {
                    LatLng previousLatLng = previous.getPosition();
                    LatLng currentLatLng = marker.getPosition();

                    PolylineOptions options = new PolylineOptions();
                    options.addAll(Arrays.asList(previousLatLng, currentLatLng));
                    map.addPolyline(options);
                }

                previous = marker;
            }
        }
    }

    /**
     * The (DialogInterface, int) signature matches DialogInterface.OnClickListener, so this can be
     * passed as a method reference. The dialog and button index are not read.
     */
    public void onHistoryRequestClick(DialogInterface dialog, int which) {
        LiveTrackingPresenter livePresenter = (LiveTrackingPresenter) presenter;
        String userKey = SecurityUtils.currentUserId(true, livePresenter.eventBus, 100);
        String friendId = livePresenter.user.getId();
        String signature = SecurityUtils.sign(userKey, "SIGNATURE_SALT");
        // The body combines the signed user key, the shown user's id and the signature with fixed
        // product and plan strings. Responses go to onHistoryResponse, errors are only printed,
        // and completion calls onHistoryRequestComplete.
        livePresenter.api.requestHistory(new NewHistoryBody(userKey, friendId, signature, "com.unwite.onthemap.history.month", "FREE"))
                .subscribe(response -> livePresenter.onHistoryResponse(response), Throwable::printStackTrace, () -> livePresenter.onHistoryRequestComplete());
    }

    /**
     * Has the same click-listener shape as onHistoryRequestClick. The friend removal itself
     * happens in the presenter's deleteFriend.
     */
    public void onDeleteConfirm(DialogInterface dialog, int which) {
        ((LiveTrackingPresenter) presenter).deleteFriend();
    }

    /**
     * Despite its name, this is the add-friend dialog's yes: it calls addFriend.
     */
    public void onCancelClick(DialogInterface dialog, int which) {
        ((LiveTrackingPresenter) presenter).addFriend();
    }

    /**
     * The animator's current value must be a Float, or the cast throws ClassCastException.
     * position is only used when the circle is first created, and later frames only change its
     * radius.
     */
    public void onPulseUpdate(LatLng position, ValueAnimator value) {
        if (pulseCircle != null) {
            pulseCircle.setRadius((Float) value.getAnimatedValue());
        } else {
            // The first frame adds the circle with a 2-pixel red400 outline and a red400_alpha
            // fill. pulseCircle keeps it so that later frames resize it.
            pulseCircle = map.addCircle(new CircleOptions()
                    .center(position)
                    .radius((Float) value.getAnimatedValue())
                    .strokeWidth(2)
                    .strokeColor(getResources().getColor(R.color.red400))
                    .fillColor(getResources().getColor(R.color.red400_alpha)));
        }
    }

    /**
     * The three no-op methods share the OnClickListener shape, so they can be passed where a
     * dialog needs a listener that does nothing.
     */
    public static void ignoreDialogClick(DialogInterface dialog, int which) {}

    public static void ignoreDialogCancel(DialogInterface dialog, int which) {}

    public static void ignoreDialogDismiss(DialogInterface dialog, int which) {}

    /** onPulseUpdate under the name LiveTrackingPresenter calls. */
    public void animatePulse(LatLng position, ValueAnimator value) {
        onPulseUpdate(position, value);
    }
}
