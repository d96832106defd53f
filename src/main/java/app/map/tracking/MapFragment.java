/*
 * Drives a map screen that shows friends as clustered markers, a bottom-sheet card for one
 * selected user, live-tracking pulses and day-by-day history routes. onCreateView binds the views,
 * wires clicks, and starts the map loading in the background; onMapReady later sets googleMap, the
 * cluster manager and the renderer. Until then those fields are null, so every map-touching path
 * checks them first. User actions are sent to a LiveTrackingPresenterImpl, which is cast from the
 * presenter field and owns the current user, the API client and the event bus. The presenter calls
 * back into the public show/stop/draw methods to update the screen. The fields shared between the
 * two (locationUpdateSent, locationByPushDisabled, historyIndex, pulseCircle) carry state across
 * those calls.
 */
package app.map.tracking;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import com.jakewharton.rxbinding2.view.RxView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import app.api.ApiRepository;
import app.dialog.InfoDialog;
import app.dialog.ShareMapPointDialog;
import app.location.WorkScheduler;
import app.ui.BaseFragment;
import app.marker.MarkerRenderer;
import app.security.SecurityUtils;
import app.ui.profileedit.ErrorConsumer;
import app.util.AppHelper;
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

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.Alert;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.Event;
import com.calvivo.app.data.NewHistoryBody;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserInfo;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Fragment that plays the view role for LiveTrackingPresenterImpl, and also receives the map-ready
 * and info-window callbacks from the maps library.
 */
public class MapFragment extends BaseFragment implements TrackingPresenter, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
    /**
     * Fully qualified class name, returned by getTitleKey as this screen's title key.
     */
    public static final String TAG = MapFragment.class.getName();


    public View rootView;
    public FrameLayout mapContainer;
    public ImageView zoomInButton;
    public ImageView zoomOutButton;
    public ImageView centerPositionButton;
    /**
     * Null until onMapReady runs; the click handlers and moveCameraToUser test it before moving
     * the camera.
     */
    public GoogleMap googleMap;

    /**
     * Preferred target for centring, sharing and publishing; when it is null, these actions fall
     * back to lastPositionMarker.
     */
    public Marker myLocationMarker;
    /**
     * Marker for the position saved in PreferencesData, added in onMapReady only when a saved
     * position exists.
     */
    public Marker lastPositionMarker;

    public ConstraintLayout friendsLayout;
    public FloatingActionButton addPlaceButton;
    public FloatingActionButton shareLocationButton;
    public FloatingActionButton findButton;
    public RecyclerView friendsRecyclerView;
    public UserAdapter friendsAdapter;

    public ConstraintLayout bottomSheetLayout;
    public ConstraintLayout userInfoLayout;
    /**
     * Controls the user card's sheet; it starts hidden, and setUserInfoExpanded switches it
     * between expanded and collapsed.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    public CircleImageView userImageView;
    public TextView userNameTextView;
    public TextView subscriptionTypeTextView;
    public TextView statusTextView;
    public TextView batteryTextView;
    public ImageView updateLocationImageView;
    public TextView updatedTimeTextView;

    public ConstraintLayout liveTrackingLayout;
    public ConstraintLayout routeLayout;
    public ConstraintLayout messagingLayout;
    public ConstraintLayout historyLayout;
    public ConstraintLayout blockUnblockLayout;

    public TextView blockUnblockTextView;

    public ConstraintLayout liveTrackingControlsLayout;
    public TextView liveTrackingTimerTextView;
    public TextView liveTrackingStopTextView;
    /**
     * Cancelled by stopLiveTracking together with pulseAnimator.
     */
    public CountDownTimer liveTrackingTimer;

    public List<UserInfo> trackPoints = new ArrayList<>();
    /**
     * Holds one item per friend; it is created in onMapReady and refilled by showFriends.
     */
    public ClusterManager<ClusterItem> clusterManager;
    /**
     * Custom renderer that maps cluster items to markers; onInfoWindowClick and the friend-row
     * listener look up items and markers through it.
     */
    public MarkerRenderer clusterRenderer;

    /**
     * The live-tracking circle; onPulseUpdate creates it on the first frame, and stopLiveTracking
     * removes it and sets it back to null.
     */
    public Circle pulseCircle;
    public ValueAnimator pulseAnimator;

    public ConstraintLayout historyControlsLayout;
    public TextView historyDateTextView;
    public ImageView historyLeftImageView;
    public ImageView historyRightImageView;
    /**
     * Position in the history dates list; onHistoryPrevious and onHistoryNext keep it within 0 to
     * size-1.
     */
    public int historyIndex = 0;
    /**
     * Blocks a second location-update request from the card; showUserInfo and
     * setLocationUpdateSent reset it.
     */
    public boolean locationUpdateSent = false;
    /**
     * When true, a click on a friend's info window shows a notice instead of sending a request;
     * stopLocationUpdates clears it.
     */
    public boolean locationByPushDisabled = false;
    /**
     * Created at the end of onCreateView; setPresenter can replace it.
     */
    public LiveTrackingPresenter presenter;


    @Override
    public int getTitleResId() {
        return R.string.fragment_map_title;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    /**
     * Order matters here: views are bound and click streams set up first, then the child map
     * fragment is committed, and the presenter is created last. Every handler reads presenter only
     * when a click arrives, so that ordering is enough.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mapContainer = rootView.findViewById(R.id.fragment_map_container);
        zoomInButton = rootView.findViewById(R.id.fragment_map_zoom_in_button);
        RxView.clicks(zoomInButton).subscribe(click -> {
            if (googleMap != null) {
                // camera update built directly through the maps factory delegate (zoom in)
                // Without a map yet, the click moves nothing, but the cluster manager step below
                // still runs if it exists.
                googleMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
            if (clusterManager != null) {
                clusterManager.cluster();
            }
        });

        zoomOutButton = rootView.findViewById(R.id.fragment_map_zoom_out_button);
        RxView.clicks(zoomOutButton).subscribe(click -> {
            if (googleMap != null) {
                // camera update built directly through the maps factory delegate (zoom out)
                googleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
            if (clusterManager != null) {
                clusterManager.cluster();
            }
        });

        // Centres without changing zoom, on the own-location marker if present, otherwise on the
        // saved position; with neither, or with no map, nothing happens.
        centerPositionButton = rootView.findViewById(R.id.fragment_map_center_position_button);
        RxView.clicks(centerPositionButton).subscribe(click -> {
            if (googleMap != null) {
                if (myLocationMarker != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(myLocationMarker.getPosition()));
                } else if (lastPositionMarker != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(lastPositionMarker.getPosition()));
                }
            }
        });

        // Publishes the same fallback position that the centre button uses; with no marker, the
        // click does nothing.
        addPlaceButton = rootView.findViewById(R.id.fragment_map_add_place_button);
        RxView.clicks(addPlaceButton).subscribe(click -> {
            if (myLocationMarker != null) {
                ((LiveTrackingPresenterImpl) presenter).publishLocation(myLocationMarker.getPosition());
            } else if (lastPositionMarker != null) {
                ((LiveTrackingPresenterImpl) presenter).publishLocation(lastPositionMarker.getPosition());
            }
        });

        shareLocationButton = rootView.findViewById(R.id.fragment_map_share_location_button);
        // Leaves the handler without sharing when neither marker exists yet.
        RxView.clicks(shareLocationButton).subscribe(click -> {
            LatLng latLng;
            if (myLocationMarker != null) {
                latLng = myLocationMarker.getPosition();
            } else if (lastPositionMarker != null) {
                latLng = lastPositionMarker.getPosition();
            } else {
                return;
            }

            // %f writes six decimals in the default locale. The replace turns decimal commas into
            // dots, so 48,137000 becomes 48.137000. The name is URL-encoded first, so a comma in
            // it becomes %2C and is left alone.
            String url = String.format("https://mapshare.example/showpoint.aspx?id=%s&name=%s&x=%f&y=%f&text=%s",
                    PreferencesData.getProfileId(),
                    URLEncoder.encode(PreferencesData.getProfileName()),
                    latLng.latitude,
                    latLng.longitude, "me").replace(",", ".");

            String text = getString(R.string.share_map_point, url);
            AppHelper.shareText(getContext(), text);
        });

        findButton = rootView.findViewById(R.id.fragment_map_find_button);
        // Only posts code 207 with no payload on the presenter's event bus; the search itself is
        // handled by whatever listens for that code.
        RxView.clicks(findButton).subscribe(click -> ((LiveTrackingPresenterImpl) presenter).eventBus.send(207, null));

        friendsLayout = rootView.findViewById(R.id.fragment_map_friends_layout);
        friendsLayout.setVisibility(View.VISIBLE);

        friendsRecyclerView = rootView.findViewById(R.id.fragment_map_friends_recycler_view);
        // Horizontal row of friends, scrolling sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        friendsRecyclerView.setLayoutManager(layoutManager);

        bottomSheetLayout = rootView.findViewById(R.id.fragment_user_bottom_sheet_layout);
        userInfoLayout = rootView.findViewById(R.id.fragment_user_info_layout);
        // Hideable and hidden at start, so no card shows until showUserInfo collapses it to its
        // peek height.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        userImageView = rootView.findViewById(R.id.fragment_user_image_view);
        userNameTextView = rootView.findViewById(R.id.fragment_user_name_text_view);
        subscriptionTypeTextView = rootView.findViewById(R.id.fragment_user_subscription_type_text_view);
        statusTextView = rootView.findViewById(R.id.fragment_user_status_text_view);
        batteryTextView = rootView.findViewById(R.id.fragment_user_battery_text_view);
        updateLocationImageView = rootView.findViewById(R.id.fragment_user_update_location_image_view);
        updatedTimeTextView = rootView.findViewById(R.id.fragment_user_updated_time_text_view);

        liveTrackingLayout = rootView.findViewById(R.id.fragment_user_live_tracking_layout);
        routeLayout = rootView.findViewById(R.id.fragment_user_route_layout);
        messagingLayout = rootView.findViewById(R.id.fragment_user_messaging_layout);
        historyLayout = rootView.findViewById(R.id.fragment_user_history_layout);
        blockUnblockTextView = rootView.findViewById(R.id.fragment_user_block_unblock_text_view);
        blockUnblockLayout = rootView.findViewById(R.id.fragment_user_block_unblock_layout);

        liveTrackingControlsLayout = rootView.findViewById(R.id.fragment_user_live_tracking_controls_layout);
        liveTrackingTimerTextView = rootView.findViewById(R.id.fragment_user_live_tracking_timer_text_view);
        liveTrackingStopTextView = rootView.findViewById(R.id.fragment_user_live_tracking_stop_text_view);

        historyControlsLayout = rootView.findViewById(R.id.fragment_user_history_controls_layout);
        historyDateTextView = rootView.findViewById(R.id.fragment_user_history_date_text_view);
        historyLeftImageView = rootView.findViewById(R.id.fragment_user_history_left_image_view);
        historyRightImageView = rootView.findViewById(R.id.fragment_user_history_right_image_view);

        // With a saved position, the map opens there at zoom 17 with no tilt or bearing, so it
        // doesn't start at the default camera and then jump.
        LatLng lastPosition = PreferencesData.getLastPosition();
        SupportMapFragment mapFragment;
        if (lastPosition != null) {
            CameraPosition cameraPosition = new CameraPosition(lastPosition, 17f, 0, 0);
            GoogleMapOptions options = new GoogleMapOptions();
            options.camera(cameraPosition);
            mapFragment = SupportMapFragment.newInstance(options);
        } else {
            mapFragment = new SupportMapFragment();
        }
        // The map fragment is a child of this fragment and fills the map container, replacing
        // anything already in it.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_map_container, mapFragment, null);
        transaction.commit();
        // Registers this fragment for onMapReady; the callback runs later, after the map has
        // loaded.
        mapFragment.getMapAsync(this);

        presenter = new LiveTrackingPresenterImpl(this);
        return rootView;
    }

    @Override
    public void onResume() {
        // Clears the gray overlay that onPause lays over the map, before the presenter is bound
        // again.
        mapContainer.setForeground(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        super.onResume();
        presenter.bindView();
    }

    @Override
    public void onPause() {
        // Dims the map with a gray foreground while the screen is paused.
        mapContainer.setForeground(new ColorDrawable(getResources().getColor(R.color.gray300)));
        super.onPause();
        presenter.register();
    }

    /**
     * Accepts any TrackingView. A value that is not a LiveTrackingPresenter throws here, and one that is
     * not the Impl throws later in the click handlers.
     */
    @Override
    public void setPresenter(TrackingView presenter) {
        this.presenter = (LiveTrackingPresenter) presenter;
    }


    /**
     * Runs once the map exists. It restores the saved-position marker, sets up long-press, and
     * installs the cluster manager with the custom renderer. It also routes marker clicks,
     * camera-idle and info-window events.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        LatLng lastPosition = PreferencesData.getLastPosition();
        if (lastPosition != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_last_location);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(lastPosition);
            markerOptions.icon(icon);
            // Centres the icon on the point instead of hanging it above it.
            markerOptions.anchor(0.5f, 0.5f);
            lastPositionMarker = googleMap.addMarker(markerOptions);
        }
        // A long press opens the share dialog for the pressed point.
        googleMap.setOnMapLongClickListener(this::showLocationInfo);
        clusterManager = new ClusterManager<>(getActivity(), googleMap);

        clusterRenderer = new MarkerRenderer(getActivity(), googleMap, clusterManager);
        // replace the cluster manager's default renderer with the custom one
        clusterManager.setRenderer(clusterRenderer);
        clusterManager.cluster();
        // Marker clicks go to the cluster manager, so a tap on a cluster or item is handled by the
        // clustering library.
        googleMap.setOnMarkerClickListener(clusterManager);
        // Clusters are recomputed after every pan or zoom, once the camera stops.
        googleMap.setOnCameraIdleListener(() -> clusterManager.cluster());
        googleMap.setOnInfoWindowClickListener(this);

        // Hides the map toolbar that would otherwise appear when a marker is tapped.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(clusterRenderer));
        // The cluster manager's MarkerManager takes the map's info-window listener and adapter
        // over, and hands each marker's to its collection: the friends' markers get them there.
        clusterManager.getMarkerCollection().setOnInfoWindowClickListener(this);
        clusterManager.getMarkerCollection().setInfoWindowAdapter(new MapInfoWindowAdapter(clusterRenderer));
    }

    public void setFriendsVisible(boolean visible) {
        friendsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the friend list and markers. Items are cleared first so repeated calls don't add
     * duplicates. A new adapter is built on each call, and its row listener starts tracking that
     * user, then zooms to them at level 17 when the map exists.
     */
    public void showFriends(List<UserInfo> users) {
        if (clusterManager != null) {
            clusterManager.clearItems();
        }
        friendsAdapter = new UserAdapter(users);
        friendsAdapter.listener = user -> {
            ((LiveTrackingPresenterImpl) presenter).startTracking(user);
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(user.getPosition(), 17));
                clusterRenderer.getMarker(user);
            }
        };
        friendsRecyclerView.setAdapter(friendsAdapter);

        // Before onMapReady there is no map (nor cluster manager) to put markers on.
        if (googleMap == null) {
            return;
        }
        // Markers are added only once the projection reports visible bounds.
        if (googleMap.getProjection().getVisibleRegion().latLngBounds == null) {
            return;
        }
        for (UserInfo userInfo : users) {
            clusterManager.addItem(userInfo);
        }
        if (clusterManager != null) {
            clusterManager.cluster();
        }
    }

    /**
     * Fills the bottom-sheet card for one user and wires the card's actions to the presenter's
     * current user. At the end the sheet collapses, the sent flag resets, and the camera moves to
     * the user.
     */
    public void showUserInfo(UserInfo userInfo) {
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetStateListener(this));
        RxView.clicks(updateLocationImageView).subscribe(click -> {
            // After one request, later taps only show the already-sent notice, until
            // locationUpdateSent is reset.
            if (!locationUpdateSent) {
                LiveTrackingPresenterImpl trackingPresenter = (LiveTrackingPresenterImpl) presenter;
                BaseResponse currentUser = trackingPresenter.currentUser;
                if (currentUser != null && currentUser.getId() != null) {
                    // For the user id "10", the tap only shows a feature-unavailable toast, and
                    // only if a phone number or an email is set; with neither, nothing happens.
                    if (trackingPresenter.currentUser.getId().equals("10")) {
                        if (trackingPresenter.currentUser.getPhNumber() != null
                                && !trackingPresenter.currentUser.getPhNumber().isEmpty()) {
                            TrackingPresenter view = trackingPresenter.view;
                            trackingPresenter.currentUser.getPhNumber();
                            trackingPresenter.currentUser.getPass();
                            Fragment fragment = (MapFragment) view;
                            Toast.makeText(fragment.getContext(), fragment.getString(R.string.feature_is_not_available), Toast.LENGTH_LONG).show();
                        } else if (trackingPresenter.currentUser.getEmail() != null
                                && !trackingPresenter.currentUser.getEmail().isEmpty()) {
                            TrackingPresenter view = trackingPresenter.view;
                            trackingPresenter.currentUser.getEmail();
                            trackingPresenter.currentUser.getPass();
                            Fragment fragment = (MapFragment) view;
                            Toast.makeText(fragment.getContext(), fragment.getString(R.string.feature_is_not_available), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Posts code 100 with true on the bus and clears the presenter's responded
                        // flag before the request goes out.
                        trackingPresenter.eventBus.send(100, true);
                        trackingPresenter.responded = false;
                        String profileId = PreferencesData.getProfileId();
                        String id = trackingPresenter.currentUser.getId();
                        // The request key is the target user's id signed with the fixed salt
                        // string.
                        String key = SecurityUtils.sign(id, "YOUR_API_SALT");
                        // The request is sent only for friends. Otherwise the not-friend toast
                        // shows, the sent flag is reset (which also collapses the card), and code
                        // 100 is posted again with false.
                        if (trackingPresenter.currentUser.isFriend()) {
                            trackingPresenter.api.requestLocationUpdate(id, profileId, key).subscribe(
                                    response -> trackingPresenter.onLocationRequestSent(response),
                                    error -> trackingPresenter.onLocationRequestError(error));
                        } else {
                            ((MapFragment) trackingPresenter.view).showNotFriend();
                            ((MapFragment) trackingPresenter.view).setLocationUpdateSent(false);
                            trackingPresenter.eventBus.send(100, false);
                        }
                    }
                }
            } else {
                Toast.makeText(App.instance, getString(R.string.fragment_user_location_update_already_sent), Toast.LENGTH_LONG).show();
            }
        });

        RxView.clicks(liveTrackingLayout).subscribe(click -> {
            // Live tracking starts only when the presenter isn't already following; a second tap
            // shows a toast instead.
            if (!((LiveTrackingPresenterImpl) presenter).following) {
                ((LiveTrackingPresenterImpl) presenter).setLiveTracking(true);
            } else {
                Toast.makeText(App.instance, getString(R.string.fragment_user_location_update_already_sent), Toast.LENGTH_LONG).show();
            }
        });

        // Stop works only while following; otherwise the tap is ignored.
        RxView.clicks(liveTrackingStopTextView).subscribe(click -> {
            if (((LiveTrackingPresenterImpl) presenter).following) {
                ((LiveTrackingPresenterImpl) presenter).setLiveTracking(false);
            }
        });

        RxView.clicks(routeLayout).subscribe(click -> {
            LiveTrackingPresenterImpl trackingPresenter = (LiveTrackingPresenterImpl) presenter;
            double x = trackingPresenter.currentUser.getX(),
                    y = trackingPresenter.currentUser.getY();
            // Coordinates that are exactly 0.0, 0.0 count as having no position, and show a route
            // error instead of a link.
            if ((x == 0.0) && (y == 0.0)) {
                ((MapFragment) trackingPresenter.view).showRouteError();
            } else {
                TrackingPresenter view = trackingPresenter.view;
                double dagr = trackingPresenter.currentUser.getX();
                double daddr = trackingPresenter.currentUser.getY();
                LiveTrackingPresenter viewPresenter = ((MapFragment) view).presenter;
                // %s formats a double with Double.toString, so the decimal separator is always a
                // dot whatever the locale: 48.137 and 11.575 give daddr=48.137,11.575.
                String url = String.format("http://maps.google.com/maps?daddr=%s,%s", dagr, daddr);
                ((LiveTrackingPresenterImpl) viewPresenter).sendMessage(url);
            }
        });

        RxView.clicks(messagingLayout).subscribe(click -> ((LiveTrackingPresenterImpl) presenter).showUserDialog());

        RxView.clicks(historyLayout).subscribe(click -> ((LiveTrackingPresenterImpl) presenter).loadHistory());

        RxView.clicks(blockUnblockLayout).subscribe(click -> ((LiveTrackingPresenterImpl) presenter).sendLocationRequest());

        // Collapses the card, which also resets its peek height to the info header.
        setUserInfoExpanded(false);

        locationUpdateSent = false;
        // Loads the picture as a bitmap into the round view, showing the stub drawable until it
        // arrives.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(rootView.getContext()).asBitmap();
        requestBuilder.apply(new RequestOptions().placeholder(R.drawable.ic_man_user_image_stub));
        requestBuilder.load(userInfo.getPicUrl());
        requestBuilder.into(userImageView);

        userNameTextView.setText(userInfo.getName());

        // The number is used directly as an index into the subscription_type string array, so it
        // must lie inside that array's range.
        int subscriptionType = userInfo.getPremiumAsNumber();
        subscriptionTypeTextView.setText(getResources().getStringArray(R.array.subscription_type)[subscriptionType]);
        // A card shown before may have hidden the label.
        subscriptionTypeTextView.setVisibility(View.VISIBLE);
        // Only types 3, 4 and 5 keep the label, each with its own colour; every other type hides
        // it.
        switch (subscriptionType) {
            case 3: subscriptionTypeTextView.setTextColor(getResources().getColor(R.color.magic_purple)); break;
            case 4: subscriptionTypeTextView.setTextColor(getResources().getColor(R.color.gray600)); break;
            case 5: subscriptionTypeTextView.setTextColor(getResources().getColor(R.color.magic_purple)); break;
            default: subscriptionTypeTextView.setVisibility(View.GONE); break;
        }

        statusTextView.setText(userInfo.getStatus());

        updatedTimeTextView.setText(getString(R.string.fragment_user_updated_time, userInfo.getRelativeLastTime()));

        // An empty or missing battery value clears both the text and the background.
        if (userInfo.getBat() != null && !userInfo.getBat().isEmpty()) {
            int bat = 0;
            try {
                // If parsing fails, bat stays 0, so the raw text still shows with a percent sign
                // on the red background. For example, 85 gives green, 45 gives yellow, and abc
                // gives red.
                bat = Integer.parseInt(userInfo.getBat());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                batteryTextView.setText(userInfo.getBat() + "%");
                if (bat >= 70) {
                    batteryTextView.setBackgroundResource(R.drawable.ic_battery_green);
                } else if (bat >= 30) {
                    batteryTextView.setBackgroundResource(R.drawable.ic_battery_yellow);
                } else {
                    batteryTextView.setBackgroundResource(R.drawable.ic_batter_red);
                }
            }
        } else {
            batteryTextView.setText(null);
            batteryTextView.setBackgroundColor(rootView.getResources().getColor(android.R.color.transparent));
        }

        // A card shown before may have hidden the actions.
        messagingLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.VISIBLE);
        blockUnblockLayout.setVisibility(View.VISIBLE);
        // Messaging, history and block actions are hidden for id "10", for any id containing "D",
        // and for the signed-in user's own profile. Other users get a block or unblock label that
        // matches their current state.
        if (userInfo.getId().equals("10") ||
                userInfo.getId().contains("D") || userInfo.getId().equals(PreferencesData.getProfileId())) {
            messagingLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            blockUnblockLayout.setVisibility(View.GONE);
        } else {
            if (userInfo.isBlock()) {
                blockUnblockTextView.setText(R.string.fragment_user_unblock_label);
            } else {
                blockUnblockTextView.setText(R.string.fragment_user_block_label);
            }

        }

        moveCameraToUser(userInfo);
    }

    /**
     * Sets the sheet state and, each time, sets the peek height to the info layout's current
     * height. Before the first layout pass that height is 0. Expanding while history controls are
     * showing hides them and moves the camera back to the current user.
     */
    public void setUserInfoExpanded(boolean expanded) {
        bottomSheetBehavior.setState(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setPeekHeight(userInfoLayout.getHeight());
        userInfoLayout.requestLayout();
        if (expanded && historyControlsLayout.getVisibility() == View.VISIBLE) {
            historyControlsLayout.setVisibility(View.GONE);
            LiveTrackingPresenterImpl trackingPresenter = (LiveTrackingPresenterImpl) presenter;
            UserInfo currentUser = trackingPresenter.currentUser;
            if (currentUser != null) {
                ((MapFragment) trackingPresenter.view).moveCameraToUser(currentUser);
            }
        }
    }

    /**
     * Any change to the flag also collapses the card.
     */
    public void setLocationUpdateSent(boolean sent) {
        locationUpdateSent = sent;
        setUserInfoExpanded(false);
    }

    /**
     * Every part is optional: the animator, timer and circle are each stopped only if present. The
     * circle is nulled so the next pulse creates a fresh one.
     */
    public void stopLiveTracking() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        if (liveTrackingTimer != null) {
            liveTrackingTimer.cancel();
        }
        if (pulseCircle != null) {
            pulseCircle.remove();
            pulseCircle = null;
        }
        liveTrackingControlsLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the application context from App.instance, so the toast doesn't depend on this fragment
     * being attached.
     */
    public void showError(String text) {
        Toast.makeText(App.instance, text, Toast.LENGTH_LONG).show();
    }

    public void showMessage(String text) {
        Toast.makeText(App.instance, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Zooms to the user at level 17; without a map, it does nothing.
     */
    public void moveCameraToUser(UserInfo userInfo) {
        if (googleMap == null) {
            return;
        }
        LatLng position = userInfo.getPosition();

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
    }

    /**
     * Hands the pressed point to the dialog through a MapLongClickListener built for this press.
     */
    public final void showLocationInfo(LatLng latLng) {
        ShareMapPointDialog dialog = new ShareMapPointDialog();
        dialog.listener = new MapLongClickListener(dialog, this, latLng);
        dialog.show(getFragmentManager(), ShareMapPointDialog.TAG);
    }

    /**
     * The long-press dialog's listener: the dialog reads the pressed point and this screen from it.
     */
    public static class MapLongClickListener implements ShareMapPointDialog.ShareMapPointListener {
        public final ShareMapPointDialog dialog;
        public final MapFragment fragment;
        public final LatLng latLng;

        public MapLongClickListener(ShareMapPointDialog dialog, MapFragment fragment, LatLng latLng) {
            this.dialog = dialog;
            this.fragment = fragment;
            this.latLng = latLng;
        }
    }

    /**
     * No-op dialog-click handler, with a signature that fits a DialogInterface.OnClickListener
     * method reference.
     */
    public static void ignoreDialog(DialogInterface dialog, int which) {
        // ignore
    }

    /**
     * Request code 1001 must match the one passed to requestPermissions in
     * checkLocationPermissions; other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001:
                // One granted entry is enough. If coarse is granted and fine denied, this is true;
                // an empty result array, as from a cancelled request, leaves it false.
                boolean permissionGranted = false;
                for (int grantResult : grantResults) {
                    permissionGranted |= (grantResult == PackageManager.PERMISSION_GRANTED);
                }
                if (permissionGranted) {
                    ((LiveTrackingPresenterImpl) presenter).loadUsers();
                    WorkScheduler.startLocalService(App.instance);
                }
                break;
        }
    }

    /**
     * Both coarse and fine permissions are needed to go ahead; if either is missing, both are
     * requested with code 1001.
     */
    public void checkLocationPermissions() {
        boolean accessCoarseLocationPermissionGranted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean accessFineLocationPermissionGranted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (accessCoarseLocationPermissionGranted && accessFineLocationPermissionGranted) {
            boolean gpsProviderEnabled = ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
            // The GPS dialog doesn't block. Users are loaded and the local service started whether
            // or not the user opens the settings.
            if (!gpsProviderEnabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.fragment_map_gps_disabled_warning));
                builder.setMessage(getString(R.string.fragment_map_gps_disabled_are_you_sure));
                builder.setPositiveButton(R.string.fragment_map_gps_disabled_ok, (dialog, which) -> {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                });
                builder.setNegativeButton(R.string.fragment_map_gps_disabled_cancel, (dialog, which) -> dialog.dismiss());
                builder.setIcon(R.drawable.ic_warning);
                builder.show();
            }
            ((LiveTrackingPresenterImpl) presenter).loadUsers();
            WorkScheduler.startLocalService(App.instance);
        } else {
            requestPermissions(new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    1001);
        }
    }

    /**
     * Shows the alert in an InfoDialog and maps each of its buttons to a presenter action:
     * dismiss, answerAlert with 0 or 1, posting the rating text as code 223, or opening a link.
     */
    public void showAlert(Alert alert) {
        InfoDialog infoDialog = new InfoDialog();
        infoDialog.alert = alert;
        infoDialog.listener = new InfoDialog.InfoDialogListener() {
            @Override
            public void onNoThanks() {
                infoDialog.dismiss();
            }

            @Override
            public void onGotIt() {
                ((LiveTrackingPresenterImpl) presenter).answerAlert(0);
            }

            @Override
            public void onAcknowledge() {
                ((LiveTrackingPresenterImpl) presenter).answerAlert(1);
            }

            @Override
            public void onRate(String text) {
                ((LiveTrackingPresenterImpl) presenter).eventBus.send(223, text);
            }

            @Override
            public void onOpenLink(String link) {
                Intent android_intent_action_view = new Intent("android.intent.action.VIEW", Uri.parse(link));
                MapFragment.this.startActivity(android_intent_action_view);
            }

            @Override
            public void onRateWithStars(String text, int rating) {
                // A rating below 4 offers a support email instead of posting it: a rating of 3
                // opens the mail dialog, while 4 posts the text as code 223, as onRate does.
                if (rating < 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MapFragment.this.getContext());
                    builder.setMessage(MapFragment.this.getString(R.string.fragment_map_send_negative_mail_are_you_sure));
                    builder.setPositiveButton(R.string.fragment_map_send_negative_mail_ok, (dialog, which) -> {
                        String email = MapFragment.this.getString(R.string.support_email);
                        String subject = MapFragment.this.getString(R.string.app_issue_mail_subject);
                        // The mail body is filled with the alert's user id, the API version, the
                        // OS release, the device model and the country code.
                        String mailText = MapFragment.this.getString(R.string.app_issue_mail_text, alert.getUserId(), ApiRepository.VERSION, Build.VERSION.RELEASE, Build.MODEL, App.countryCode);
                        AppHelper.sendEmail(MapFragment.this.getContext(), email, subject, mailText);
                    });
                    builder.setNegativeButton(R.string.fragment_map_send_negative_mail_cancel, DismissDialogListener.INSTANCE);
                    builder.setIcon(R.drawable.ic_warning);
                    builder.show();
                } else {
                    ((LiveTrackingPresenterImpl) presenter).eventBus.send(223, text);
                }
            }
        };
        infoDialog.show(getFragmentManager(), InfoDialog.TAG);
    }

    /**
     * Only friend UserInfo items react, and Event items are skipped even if they are also
     * UserInfo. The info window closes before the request, or before the notice when requests are
     * disabled.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        ClusterItem clusterItem = clusterRenderer.getClusterItem(marker);
        if (!(clusterItem instanceof Event) && clusterItem instanceof UserInfo) {
            UserInfo userInfo = (UserInfo) clusterItem;
            if (userInfo.isFriend()) {
                marker.hideInfoWindow();
                if (locationByPushDisabled) {
                    try {
                        Snackbar snackbar = Snackbar.make(rootView, getString(R.string.fragment_map_location_by_push_is_not_available), Snackbar.LENGTH_LONG);
                        // The explicit 7000 ms duration overrides the LENGTH_LONG given to make.
                        snackbar.setDuration(7000);
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    LiveTrackingPresenterImpl trackingPresenter = (LiveTrackingPresenterImpl) presenter;
                    // The sender id comes from SecurityUtils.currentUserId with the event bus and
                    // code 100. The key is the target's id signed with the salt, as on the card's
                    // update button.
                    String profileId = SecurityUtils.currentUserId(true, trackingPresenter.eventBus, 100);
                    String id = userInfo.getId();
                    String key = SecurityUtils.sign(id, "YOUR_API_SALT");
                    trackingPresenter.api.requestLocationUpdate(id, profileId, key).subscribe(
                            response -> trackingPresenter.onMarkerLocationRequestSent(response),
                            error -> trackingPresenter.onMarkerLocationRequestError(error));
                }
            }
        }
    }

    public void showNotFriend() {
        Toast.makeText(App.instance, getString(R.string.fragment_user_is_not_friend), Toast.LENGTH_LONG).show();
    }

    public void showRouteError() {
        Toast.makeText(App.instance, getString(R.string.fragment_user_route_error), Toast.LENGTH_LONG).show();
    }

    public void showHistoryEmpty() {
        Toast.makeText(App.instance, getString(R.string.fragment_user_need_history_empty), Toast.LENGTH_LONG).show();
    }

    /**
     * Posts code 100 with false on the bus and re-enables info-window location requests.
     */
    public void stopLocationUpdates() {
        ((LiveTrackingPresenterImpl) presenter).eventBus.send(100, false);
        locationByPushDisabled = false;
    }


    /**
     * Confirmation handler that creates a free history entry. Here the key signed is the caller's
     * own id, not the other user's. The progress indicator is hidden only on completion; errors go
     * to ErrorConsumer.INSTANCE instead.
     */
    public void onSendHistoryConfirmed(DialogInterface dialog, int which) {
        LiveTrackingPresenterImpl trackingPresenter = (LiveTrackingPresenterImpl) presenter;
        String key = SecurityUtils.currentUserId(true, trackingPresenter.eventBus, 100);
        String othersIdentity = trackingPresenter.currentUser.getId();
        String secureKey = SecurityUtils.sign(key, "YOUR_API_SALT");
        NewHistoryBody body = new NewHistoryBody(key, othersIdentity, secureKey, "YOUR_HISTORY_PRODUCT_ID", "FREE");
        trackingPresenter.api.addHistory(body).subscribe(response -> trackingPresenter.onHistoryCreated(response),
                ErrorConsumer.INSTANCE, () -> trackingPresenter.hideProgress());
    }

    /**
     * Steps one day back and redraws that day's route; at index 0 it does nothing. Note that its
     * argument order differs from onHistoryNext.
     */
    public void onHistoryPrevious(DateFormat dateFormat, List dates, List points, Object click) throws Exception {
        if (historyIndex > 0) {
            historyIndex--;
            historyDateTextView.setText(dateFormat.format((Date) dates.get(historyIndex)));
            drawHistoryRoute(points, (Date) dates.get(historyIndex));
        }
    }

    public void onHistoryNext(List dates, DateFormat dateFormat, List points, Object click) throws Exception {
        // At the last index, or with an empty list (size-1 is -1), this does nothing.
        if (historyIndex < dates.size() - 1) {
            historyIndex++;
            historyDateTextView.setText(dateFormat.format((Date) dates.get(historyIndex)));
            drawHistoryRoute(points, (Date) dates.get(historyIndex));
        }
    }

    /**
     * Drives the pulse from the animator. The animated value must be a Float. The first frame
     * creates the circle at latLng; later frames change only its radius, so the centre stays put
     * until stopLiveTracking clears the circle.
     */
    public void onPulseUpdate(LatLng latLng, ValueAnimator animation) {
        if (pulseCircle != null) {
            pulseCircle.setRadius((float) animation.getAnimatedValue());
        } else {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(latLng);
            circleOptions.radius((float) animation.getAnimatedValue());
            circleOptions.strokeWidth(2.0f);
            circleOptions.strokeColor(getResources().getColor(R.color.red400));
            circleOptions.fillColor(getResources().getColor(R.color.red400_alpha));
            pulseCircle = googleMap.addCircle(circleOptions);
        }
    }

    /**
     * Draws one day's route. Points whose last time falls on the same calendar day as dateNow
     * become markers titled with their time, and consecutive kept points are joined by two-point
     * polylines in list order.
     */
    public final void drawHistoryRoute(List<UserInfo> userInfos, Date dateNow) {
        // Day and time are formatted in the default locale and time zone; the day check compares
        // the dd.MM.yyyy strings.
        SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");

        // Clears everything on the map, including the saved-position marker, the pulse circle and
        // the cluster markers.
        googleMap.clear();

        Marker pointNow = null;
        Marker pointBefore = null;
        for (int i = 0; i < userInfos.size(); i++) {
            // For example, points at 09:00 on the chosen day, 12:00 on another day, and 10:00 on
            // the chosen day give two markers joined by one segment.
            if (formatDate.format(userInfos.get(i).getLastTime()).equals(
                    formatDate.format(dateNow))) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(userInfos.get(i).getPosition());
                markerOptions.title(formatTime.format(userInfos.get(i).getLastTime()));
                pointNow = googleMap.addMarker(markerOptions);
                if (pointBefore != null) {
                    LatLng lattLngBefore = pointBefore.getPosition();
                    LatLng lattLngNow = pointNow.getPosition();
                    PolylineOptions polylineOptions = new PolylineOptions();
                    LatLng[] routePoints = {lattLngBefore, lattLngNow};
                    polylineOptions.addAll(Arrays.asList(routePoints));
                    googleMap.addPolyline(polylineOptions);
                }
                // Only kept points become the previous point, so points from other days never
                // break or join a segment.
                pointBefore = pointNow;
            }
        }
    }

    /** onPulseUpdate under the name LiveTrackingPresenterImpl calls. */
    public void onPulseAnimationUpdate(LatLng latLng, ValueAnimator animation) {
        onPulseUpdate(latLng, animation);
    }
}
