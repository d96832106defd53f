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

import b.a.k.k;
import b.u.b0;

import c.f.a.i_2;
import c.f.a.r.e_2;
import app.dialog.InfoDialog;
import app.dialog.ShareMapPointDialog;
import app.location.WorkScheduler;
import app.ui.BaseFragment;
import app.marker.MarkerRenderer;
import app.util.AppHelper;
import c.j.a.b.i.b_2;
import c.j.a.b.i.g_2;
import c.j.a.b.i.i.q;
import c.j.a.b.i.j.f_2;
import c.j.a.b.i.j.j_2;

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
 * Map screen: shows friends as clustered markers, a bottom sheet for the selected user,
 * live-tracking controls and a per-day history route. Most handlers cast `presenter` to
 * LiveTrackingPresenterImpl, so any other presenter implementation fails with ClassCastException
 * on the first click.
 */
public class MapFragment extends BaseFragment implements TrackingView, c.j.a.b.i.d_2, b_2.d_2 {
    public static final String TAG = MapFragment.class.getName();


    public View rootView;
    public FrameLayout mapContainer;
    public ImageView zoomInButton;
    public ImageView zoomOutButton;
    public ImageView centerPositionButton;
    public b_2 googleMap;

    public f_2 myLocationMarker;
    public f_2 lastPositionMarker;

    public ConstraintLayout friendsLayout;
    public FloatingActionButton addPlaceButton;
    public FloatingActionButton shareLocationButton;
    public FloatingActionButton findButton;
    public RecyclerView friendsRecyclerView;
    public UserAdapter friendsAdapter;

    public ConstraintLayout bottomSheetLayout;
    public ConstraintLayout userInfoLayout;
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
    public CountDownTimer liveTrackingTimer;

    public List<UserInfo> userList = new ArrayList<>();
    public c.j.e.a.f.c_2<c.j.e.a.f.b_2> clusterManager;
    public MarkerRenderer clusterRenderer;

    public c.j.a.b.i.j.d_2 pulseCircle;
    public ValueAnimator pulseAnimator;

    public ConstraintLayout historyControlsLayout;
    public TextView historyDateTextView;
    public ImageView historyLeftImageView;
    public ImageView historyRightImageView;
    /**
     * Position in the history date list; onHistoryPrevious and onHistoryNext keep it within
     * 0..size-1.
     */
    public int historyIndex = 0;
    /**
     * Blocks a second location request from the bottom sheet. It is reset to false each time
     * showUserInfo shows a user.
     */
    public boolean locationUpdateSent = false;
    /**
     * While true, tapping a friend's marker shows a snackbar instead of requesting a location;
     * stopLocationUpdates sets it back to false.
     */
    public boolean locationByPushDisabled = false;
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
     * Builds the view, wires every click handler and adds the map fragment. The handlers read
     * `presenter` only when clicked, so it can be created last.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mapContainer = rootView.findViewById(R.id.fragment_map_container);
        zoomInButton = rootView.findViewById(R.id.fragment_map_zoom_in_button);
        b0.a(zoomInButton).subscribe(click -> {
            if (googleMap != null) {
                // camera update built directly through the maps factory delegate (zoom in)
                c.j.a.b.i.a_2 cameraUpdate;
                // The delegate call throws the checked RemoteException, which a subscribe lambda
                // cannot throw. It is rethrown as the unchecked RuntimeRemoteException.
                try {
                    c.j.a.b.g.f.a_2 delegate = (q) b0.e();
                    Parcel parcel = delegate.a(1, delegate.f());
                    c.j.a.b.e.b_2 wrapper = c.j.a.b.e.b_2.a_2.a(parcel.readStrongBinder());
                    // The binder is read before the parcel is recycled; reading after recycle
                    // would use a released parcel.
                    parcel.recycle();
                    cameraUpdate = new c.j.a.b.i.a_2(wrapper);
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
                // Without a map yet, the click moves nothing, but the cluster manager step below
                // still runs if it exists.
                googleMap.a(cameraUpdate);
            }
            if (clusterManager != null) {
                clusterManager.c();
            }
        });

        zoomOutButton = rootView.findViewById(R.id.fragment_map_zoom_out_button);
        b0.a(zoomOutButton).subscribe(click -> {
            if (googleMap != null) {
                // camera update built directly through the maps factory delegate (zoom out)
                c.j.a.b.i.a_2 cameraUpdate;
                try {
                    c.j.a.b.g.f.a_2 delegate = (q) b0.e();
                    Parcel parcel = delegate.a(2, delegate.f());
                    c.j.a.b.e.b_2 wrapper = c.j.a.b.e.b_2.a_2.a(parcel.readStrongBinder());
                    parcel.recycle();
                    cameraUpdate = new c.j.a.b.i.a_2(wrapper);
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
                googleMap.a(cameraUpdate);
            }
            if (clusterManager != null) {
                clusterManager.c();
            }
        });

        centerPositionButton = rootView.findViewById(R.id.fragment_map_center_position_button);
        b0.a(centerPositionButton).subscribe(click -> {
            // Prefers the device's own location marker and falls back to the saved last position.
            // With neither marker the click does nothing.
            if (googleMap != null) {
                if (myLocationMarker != null) {
                    googleMap.a(b0.a(myLocationMarker.a()));
                } else if (lastPositionMarker != null) {
                    googleMap.a(b0.a(lastPositionMarker.a()));
                }
            }
        });

        addPlaceButton = rootView.findViewById(R.id.fragment_map_add_place_button);
        b0.a(addPlaceButton).subscribe(click -> {
            // Same preference as the center button. With no marker, nothing is published.
            if (myLocationMarker != null) {
                ((LiveTrackingPresenterImpl) presenter).publishLocation(myLocationMarker.a());
            } else if (lastPositionMarker != null) {
                ((LiveTrackingPresenterImpl) presenter).publishLocation(lastPositionMarker.a());
            }
        });

        shareLocationButton = rootView.findViewById(R.id.fragment_map_share_location_button);
        b0.a(shareLocationButton).subscribe(click -> {
            // If neither marker exists, the share is skipped entirely.
            LatLng latLng;
            if (myLocationMarker != null) {
                latLng = myLocationMarker.a();
            } else if (lastPositionMarker != null) {
                latLng = lastPositionMarker.a();
            } else {
                return;
            }

            // %f formats with the default locale and six decimals, so 52.520008 can come out as
            // "52,520008". The replace turns it back into "52.520008". URLEncoder turns commas in
            // the name into %2C, so the replace leaves them alone.
            String url = String.format("https://mapshare.example/showpoint.aspx?id=%s&name=%s&x=%f&y=%f&text=%s",
                    PreferencesData.getProfileId(),
                    URLEncoder.encode(PreferencesData.getProfileName()),
                    latLng.latitude,
                    latLng.longitude, "me").replace(",", ".");

            String text = a(R.string.share_map_point, url);
            AppHelper.shareText(i(), text);
        });

        findButton = rootView.findViewById(R.id.fragment_map_find_button);
        b0.a(findButton).subscribe(click -> ((LiveTrackingPresenterImpl) presenter).eventBus.send(207, null));

        friendsLayout = rootView.findViewById(R.id.fragment_map_friends_layout);
        friendsLayout.setVisibility(View.VISIBLE);

        friendsRecyclerView = rootView.findViewById(R.id.fragment_map_friends_recycler_view);
        i();
        LinearLayoutManager layoutManager = new LinearLayoutManager(LinearLayoutManager.HORIZONTAL, false);
        friendsRecyclerView.setLayoutManager(layoutManager);

        bottomSheetLayout = rootView.findViewById(R.id.fragment_user_bottom_sheet_layout);
        userInfoLayout = rootView.findViewById(R.id.fragment_user_info_layout);
        bottomSheetBehavior = BottomSheetBehavior.b(bottomSheetLayout);
        bottomSheetBehavior.b(true);
        // The sheet starts hidden; showUserInfo later sets it to collapsed.
        bottomSheetBehavior.c(BottomSheetBehavior.STATE_HIDDEN);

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

        LatLng lastPosition = PreferencesData.getLastPosition();
        g_2 mapFragment;
        if (lastPosition != null) {
            // With a saved position, the map opens there at zoom 17, tilt 0 and bearing 0.
            // Otherwise the map fragment gets no options.
            CameraPosition cameraPosition = new CameraPosition(lastPosition, 17f, 0, 0);
            GoogleMapOptions options = new GoogleMapOptions();
            options.d = cameraPosition;
            mapFragment = new g_2();
            Bundle arguments = new Bundle();
            arguments.putParcelable("MapOptions", options);
            mapFragment.f(arguments);
        } else {
            mapFragment = new g_2();
        }
        b.j.a.a_2 transaction = (b.j.a.a_2) h().a();
        transaction.a(R.id.fragment_map_container, mapFragment, null);
        transaction.a();
        // The callback is registered after the transaction is committed. Map-dependent fields stay
        // null until the map-ready callback runs, which is why handlers check googleMap for null.
        mapFragment.a(this);

        presenter = new LiveTrackingPresenterImpl(this);
        return rootView;
    }

    /**
     * Removes the gray overlay that z() puts on the map container, then binds the presenter.
     */
    @Override
    public void A() {
        mapContainer.setForeground(new ColorDrawable(p().getColor(android.R.color.transparent)));
        H = true;
        presenter.bindView();
    }

    /**
     * Dims the map with a gray300 foreground, then registers the presenter.
     */
    @Override
    public void z() {
        mapContainer.setForeground(new ColorDrawable(p().getColor(R.color.gray300)));
        H = true;
        presenter.register();
    }

    /**
     * Accepts any object. A value that is not a LiveTrackingPresenter throws here, and one that is
     * not the Impl throws later in the click handlers.
     */
    @Override
    public void setPresenter(Object presenter) {
        this.presenter = (LiveTrackingPresenter) presenter;
    }


    /**
     * Map-ready callback. Until it runs, googleMap, clusterManager and clusterRenderer are null.
     */
    @Override
    public void a(b_2 map) {
        googleMap = map;
        LatLng lastPosition = PreferencesData.getLastPosition();
        if (lastPosition != null) {
            c.j.a.b.i.j.a_2 bitmap = b0.a(R.drawable.ic_last_location);
            c.j.a.b.i.j.g_2 markerOptions = new c.j.a.b.i.j.g_2();
            markerOptions.a(lastPosition);
            markerOptions.d = bitmap;
            // Anchors the last-location icon at its center, so the icon's middle sits on the saved
            // point.
            markerOptions.a(0.5f, 0.5f);
            lastPositionMarker = googleMap.a(markerOptions);
        }
        googleMap.a((b_2.e_2) this::a);
        clusterManager = new c.j.e.a.f.c_2<>(e(), googleMap);

        clusterRenderer = new MarkerRenderer(e(), googleMap, clusterManager);
        // replace the cluster manager's default renderer with the custom one
        ((c.j.e.a.f.e.b_2) clusterManager.f).a((c.j.e.a.f.c_2.c_3) null);
        ((c.j.e.a.f.e.b_2) clusterManager.f).a((c.j.e.a.f.c_2.e_2) null);
        clusterManager.c.a();
        clusterManager.b.a();
        c.j.e.a.f.c_2 rendererClusterManager = ((c.j.e.a.f.e.b_2) clusterManager.f).c_4;
        rendererClusterManager.b.c = null;
        rendererClusterManager.c.c = null;
        clusterManager.f = clusterRenderer;
        ((c.j.e.a.f.e.b_2) clusterManager.f).a();
        ((c.j.e.a.f.e.b_2) clusterManager.f).a((c.j.e.a.f.c_2.c_3) null);
        ((c.j.e.a.f.e.b_2) clusterManager.f).a((c.j.e.a.f.c_2.d_2) null);
        ((c.j.e.a.f.e.b_2) clusterManager.f).a((c.j.e.a.f.c_2.e_2) null);
        ((c.j.e.a.f.e.b_2) clusterManager.f).a((c.j.e.a.f.c_2.f_2) null);
        clusterManager.c();
        googleMap.a((b_2.f_2) clusterManager);
        googleMap.a(() -> clusterManager.c());
        googleMap.a((b_2.d_2) this);

        googleMap.d().a(false);
        // The info window adapter takes clusterRenderer, so it must come after the renderer is
        // created above.
        googleMap.a(new MapInfoWindowAdapter(clusterRenderer));
    }

    public void setFriendsVisible(boolean visible) {
        friendsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a new adapter on every call. Tapping a friend starts tracking and zooms the camera to
     * 17 on their position.
     */
    public void showFriends(List<UserInfo> users) {
        if (clusterManager != null) {
            clusterManager.b();
        }
        friendsAdapter = new UserAdapter(users);
        friendsAdapter.itemClickListener = user -> {
            ((LiveTrackingPresenterImpl) presenter).startTracking(user);
            if (googleMap != null) {
                googleMap.a(b0.a(user.getPosition(), 17));
                clusterRenderer.a(user);
            }
        };
        // The list is filled even when the early return below skips adding cluster markers.
        friendsRecyclerView.setAdapter(friendsAdapter);

        if (googleMap.c().a().e == null) {
            return;
        }
        for (UserInfo userInfo : users) {
            clusterManager.a(userInfo);
        }
        if (clusterManager != null) {
            clusterManager.c();
        }
    }

    /**
     * Fills the bottom sheet for one user. Click handlers are subscribed again on every call.
     */
    public void showUserInfo(UserInfo userInfo) {
        bottomSheetBehavior.a(new BottomSheetStateListener(this));
        b0.a(updateLocationImageView).subscribe(click -> {
            // Only one bottom-sheet location request per shown user. A repeat tap gets the
            // "already sent" toast.
            if (!locationUpdateSent) {
                LiveTrackingPresenterImpl trackingPresenter = (LiveTrackingPresenterImpl) presenter;
                BaseResponse currentUser = trackingPresenter.currentUser;
                if (currentUser != null && currentUser.getId() != null) {
                    // For the user with id "10" no request is sent. A not-available toast appears
                    // only if that user has a phone number or an email.
                    if (trackingPresenter.currentUser.getId().equals("10")) {
                        if (trackingPresenter.currentUser.getPhNumber() != null
                                && !trackingPresenter.currentUser.getPhNumber().isEmpty()) {
                            TrackingView view = trackingPresenter.view;
                            trackingPresenter.currentUser.getPhNumber();
                            trackingPresenter.currentUser.getPass();
                            Fragment fragment = (MapFragment) view;
                            Toast.makeText(fragment.i(), fragment.a(R.string.feature_is_not_available), Toast.LENGTH_LONG).show();
                        } else if (trackingPresenter.currentUser.getEmail() != null
                                && !trackingPresenter.currentUser.getEmail().isEmpty()) {
                            TrackingView view = trackingPresenter.view;
                            trackingPresenter.currentUser.getEmail();
                            trackingPresenter.currentUser.getPass();
                            Fragment fragment = (MapFragment) view;
                            Toast.makeText(fragment.i(), fragment.a(R.string.feature_is_not_available), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        trackingPresenter.eventBus.send(100, true);
                        // Cleared before the request; the presenter's response or error handlers
                        // receive the outcome.
                        trackingPresenter.requestFinished = false;
                        String profileId = PreferencesData.getProfileId();
                        String id = trackingPresenter.currentUser.getId();
                        // The request key is derived from the target id and the salt; the
                        // marker-click path builds it the same way.
                        String key = c.a.b.a.a_2.c(id, "YOUR_API_SALT");
                        if (trackingPresenter.currentUser.isFriend()) {
                            trackingPresenter.api.requestLocationUpdate(id, profileId, key).subscribe(
                                    response -> trackingPresenter.onLocationRequestSent(response),
                                    error -> trackingPresenter.onLocationRequestError(error));
                        } else {
                            ((MapFragment) trackingPresenter.view).showNotFriend();
                            ((MapFragment) trackingPresenter.view).setLocationUpdateSent(false);
                            // Undoes the send(100, true) above, since no request goes out for a
                            // non-friend.
                            trackingPresenter.eventBus.send(100, false);
                        }
                    }
                }
            } else {
                Toast.makeText(App.instance, a(R.string.fragment_user_location_update_already_sent), Toast.LENGTH_LONG).show();
            }
        });

        // If following is already on, a second start is refused with a toast.
        b0.a(liveTrackingLayout).subscribe(click -> {
            if (!((LiveTrackingPresenterImpl) presenter).following) {
                ((LiveTrackingPresenterImpl) presenter).setLiveTracking(true);
            } else {
                Toast.makeText(App.instance, a(R.string.fragment_user_location_update_already_sent), Toast.LENGTH_LONG).show();
            }
        });

        b0.a(liveTrackingStopTextView).subscribe(click -> {
            if (((LiveTrackingPresenterImpl) presenter).following) {
                ((LiveTrackingPresenterImpl) presenter).setLiveTracking(false);
            }
        });

        b0.a(routeLayout).subscribe(click -> {
            LiveTrackingPresenterImpl trackingPresenter = (LiveTrackingPresenterImpl) presenter;
            double x = trackingPresenter.currentUser.getX(),
                    y = trackingPresenter.currentUser.getY();
            // A position of exactly (0, 0) is treated as unknown, so no route link is sent.
            if ((x == 0.0) && (y == 0.0)) {
                ((MapFragment) trackingPresenter.view).showRouteError();
            } else {
                TrackingView view = trackingPresenter.view;
                double dagr = trackingPresenter.currentUser.getX();
                double daddr = trackingPresenter.currentUser.getY();
                LiveTrackingPresenter viewPresenter = ((MapFragment) view).presenter;
                // %s on a double uses Double.toString, which always writes '.', so x=52.52,
                // y=13.405 gives "daddr=52.52,13.405" in any locale.
                String url = String.format("http://maps.google.com/maps?daddr=%s,%s", dagr, daddr);
                ((LiveTrackingPresenterImpl) viewPresenter).sendMessage(url);
            }
        });

        b0.a(messagingLayout).subscribe(click -> ((LiveTrackingPresenterImpl) presenter).showUserDialog());

        b0.a(historyLayout).subscribe(click -> ((LiveTrackingPresenterImpl) presenter).loadHistory());

        b0.a(blockUnblockLayout).subscribe(click -> ((LiveTrackingPresenterImpl) presenter).toggleBlock());

        setUserInfoExpanded(false);

        // Each newly shown user may receive one fresh location request.
        locationUpdateSent = false;
        i_2<Bitmap> requestBuilder = c.f.a.c_2.c(rootView.getContext()).e();
        requestBuilder.a(new e_2().a(R.drawable.ic_man_user_image_stub));
        requestBuilder.a(userInfo.getPicUrl());
        requestBuilder.a(userImageView);

        userNameTextView.setText(userInfo.getName());

        int subscriptionType = userInfo.getPremiumAsNumber();
        subscriptionTypeTextView.setText(p().getStringArray(R.array.subscription_type)[subscriptionType]);
        // Only types 3, 4 and 5 keep the label visible, with their own colors; every other type
        // hides it. The type also indexes the subscription_type array.
        switch (subscriptionType) {
            case 3: subscriptionTypeTextView.setTextColor(p().getColor(R.color.magic_purple)); break;
            case 4: subscriptionTypeTextView.setTextColor(p().getColor(R.color.gray600)); break;
            case 5: subscriptionTypeTextView.setTextColor(p().getColor(R.color.magic_purple)); break;
            default: subscriptionTypeTextView.setVisibility(View.GONE); break;
        }

        statusTextView.setText(userInfo.getStatus());

        updatedTimeTextView.setText(a(R.string.fragment_user_updated_time, userInfo.getRelativeLastTime()));

        // An empty or null value clears both the text and the background.
        if (userInfo.getBat() != null && !userInfo.getBat().isEmpty()) {
            int bat = 0;
            try {
                bat = Integer.parseInt(userInfo.getBat());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                batteryTextView.setText(userInfo.getBat() + "%");
                // At 70 or above the background is green, 30 to 69 yellow, otherwise red. A value
                // that fails to parse, such as "n/a", keeps bat at 0, so it shows "n/a%" on red.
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

        // The user with id "10", ids containing "D" and the own profile get no messaging, history
        // or block actions.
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
     * Collapses or expands the sheet. The info layout's current height is passed on, and that
     * height is 0 before the first layout pass.
     */
    public void setUserInfoExpanded(boolean expanded) {
        bottomSheetBehavior.c(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.b(userInfoLayout.getHeight());
        userInfoLayout.requestLayout();
        // Expanding while history controls are shown closes history and moves the camera back to
        // the current user.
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
     * Storing the flag also collapses the sheet.
     */
    public void setLocationUpdateSent(boolean sent) {
        locationUpdateSent = sent;
        setUserInfoExpanded(false);
    }

    /**
     * Each part is checked for null because it may be called before live tracking has created the
     * timer, animator or circle.
     */
    public void stopLiveTracking() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        if (liveTrackingTimer != null) {
            liveTrackingTimer.cancel();
        }
        if (pulseCircle != null) {
            pulseCircle.a();
        }
        liveTrackingControlsLayout.setVisibility(View.GONE);
    }

    public void showError(String text) {
        Toast.makeText(App.instance, text, Toast.LENGTH_LONG).show();
    }

    public void showMessage(String text) {
        Toast.makeText(App.instance, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing until the map is ready; zooms to 17.
     */
    public void moveCameraToUser(UserInfo userInfo) {
        if (googleMap == null) {
            return;
        }
        LatLng position = userInfo.getPosition();

        googleMap.a(b0.a(position, 17));
    }

    public final void showLocationInfo(LatLng latLng) {
        ShareMapPointDialog dialog = new ShareMapPointDialog();
        dialog.listener = new ShareMapPointDialog.ShareMapPointListener() {

        };
        dialog.a(s, ShareMapPointDialog.TAG);
    }

    public static void ignoreDialog(DialogInterface dialog, int which) {
        // ignore
    }

    @Override
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        // 1001 is the request code passed by checkLocationPermissions.
        switch (requestCode) {
            case 1001:
                boolean permissionGranted = false;
                // Any single granted result counts as granted. An empty result array, from a
                // cancelled request, leaves it false.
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
     * Both coarse and fine permission are needed before users load; otherwise both are requested
     * together under code 1001.
     */
    public void checkLocationPermissions() {
        boolean accessCoarseLocationPermissionGranted = b.g.f.a_2.a(i(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean accessFineLocationPermissionGranted = b.g.f.a_2.a(i(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (accessCoarseLocationPermissionGranted && accessFineLocationPermissionGranted) {
            boolean gpsProviderEnabled = ((LocationManager) i().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
            // The GPS warning is only advisory. Users load and the local service starts whether or
            // not the user opens settings.
            if (!gpsProviderEnabled) {
                k.a_2 builder = new k.a_2(i());
                builder.a.f = a(R.string.fragment_map_gps_disabled_warning);
                builder.a.h = a(R.string.fragment_map_gps_disabled_are_you_sure);
                builder.b(R.string.fragment_map_gps_disabled_ok, (dialog, which) -> {
                    a(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                });
                builder.a(R.string.fragment_map_gps_disabled_cancel, (dialog, which) -> dialog.dismiss());
                builder.a.c = R.drawable.ic_warning;
                builder.b();
            }
            ((LiveTrackingPresenterImpl) presenter).loadUsers();
            WorkScheduler.startLocalService(App.instance);
        } else {
            a(new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    1001);
        }
    }

    /**
     * The alert's "got it" answers 0 and "acknowledge" answers 1. Rating text goes out as event
     * 223.
     */
    public void showAlert(Alert alert) {
        InfoDialog infoDialog = new InfoDialog();
        infoDialog.alert = alert;
        infoDialog.listener = new InfoDialog.InfoDialogListener() {
            @Override
            public void onNoThanks() {
                infoDialog.d(false);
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
                MapFragment.this.a(android_intent_action_view);
            }

            @Override
            public void onRateWithStars(String text, int rating) {
                // Ratings of 1 to 3 offer a support mail instead of sending the rating. Ratings of
                // 4 and above are sent like onRate.
                if (rating < 4) {
                    k.a_2 builder = new k.a_2(MapFragment.this.i());
                    builder.a.h = MapFragment.this.a(R.string.fragment_map_send_negative_mail_are_you_sure);
                    builder.b(R.string.fragment_map_send_negative_mail_ok, (dialog, which) -> {
                        String email = MapFragment.this.a(R.string.support_email);
                        String subject = MapFragment.this.a(R.string.app_issue_mail_subject);
                        String mailText = MapFragment.this.a(R.string.app_issue_mail_text, alert.getUserId(), "1.1.3", Build.VERSION.RELEASE, Build.MODEL, App.countryCode);
                        AppHelper.sendEmail(MapFragment.this.i(), email, subject, mailText);
                    });
                    builder.a(R.string.fragment_map_send_negative_mail_cancel, DismissDialogListener.INSTANCE);
                    builder.a.c = R.drawable.ic_warning;
                    builder.b();
                } else {
                    ((LiveTrackingPresenterImpl) presenter).eventBus.send(223, text);
                }
            }
        };
        infoDialog.a(s, InfoDialog.TAG);
    }

    /**
     * Marker click: only UserInfo items that are not Event, and only friends, trigger a location
     * request. Other markers are ignored.
     */
    @Override
    public void a(f_2 marker) {
        c.j.e.a.f.b_2 clusterItem = clusterRenderer.h.b.get(marker);
        if (!(clusterItem instanceof Event) && clusterItem instanceof UserInfo) {
            UserInfo userInfo = (UserInfo) clusterItem;
            if (userInfo.isFriend()) {
                marker.b();
                // A failure while showing the snackbar is only logged, so the click never throws.
                if (locationByPushDisabled) {
                    try {
                        Snackbar snackbar = Snackbar.a(rootView, a(R.string.fragment_map_location_by_push_is_not_available), Snackbar.LENGTH_LONG);
                        snackbar.e = 7000;
                        snackbar.h();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    LiveTrackingPresenterImpl trackingPresenter = (LiveTrackingPresenterImpl) presenter;
                    // Unlike the bottom-sheet path, this request has no locationUpdateSent guard,
                    // so repeated taps each send one.
                    String profileId = c.a.b.a.a_2.a(true, trackingPresenter.eventBus, 100);
                    String id = userInfo.getId();
                    String key = c.a.b.a.a_2.c(id, "YOUR_API_SALT");
                    trackingPresenter.api.requestLocationUpdate(id, profileId, key).subscribe(
                            response -> trackingPresenter.onMarkerLocationRequestSent(response),
                            error -> trackingPresenter.onMarkerLocationRequestError(error));
                }
            }
        }
    }

    public void showNotFriend() {
        Toast.makeText(App.instance, a(R.string.fragment_user_is_not_friend), Toast.LENGTH_LONG).show();
    }

    public void showRouteError() {
        Toast.makeText(App.instance, a(R.string.fragment_user_route_error), Toast.LENGTH_LONG).show();
    }

    public void showHistoryEmpty() {
        Toast.makeText(App.instance, a(R.string.fragment_user_need_history_empty), Toast.LENGTH_LONG).show();
    }

    /**
     * Sends 100 with false and lets marker taps request locations again.
     */
    public void stopLocationUpdates() {
        ((LiveTrackingPresenterImpl) presenter).eventBus.send(100, false);
        locationByPushDisabled = false;
    }


    /**
     * The salted key is built from the generated key itself, not from the other user's id.
     */
    public void onSendHistoryConfirmed(DialogInterface dialog, int which) {
        LiveTrackingPresenterImpl trackingPresenter = (LiveTrackingPresenterImpl) presenter;
        String key = c.a.b.a.a_2.a(true, trackingPresenter.eventBus, 100);
        String othersIdentity = trackingPresenter.currentUser.getId();
        String secureKey = c.a.b.a.a_2.c(key, "YOUR_API_SALT");
        NewHistoryBody body = new NewHistoryBody(key, othersIdentity, secureKey, "YOUR_HISTORY_PRODUCT_ID", "FREE");
        // hideProgress runs on completion; the error path goes only to ErrorConsumer.INSTANCE.
        trackingPresenter.api.addHistory(body).subscribe(response -> trackingPresenter.onHistoryCreated(response),
                ErrorConsumer.INSTANCE, () -> trackingPresenter.hideProgress());
    }

    public void onHistoryPrevious(DateFormat dateFormat, List dates, List points, Object click) throws Exception {
        // At index 0 there is no earlier date, so the click is a no-op.
        if (historyIndex > 0) {
            historyIndex--;
            historyDateTextView.setText(dateFormat.format((Date) dates.get(historyIndex)));
            drawHistoryRoute(points, (Date) dates.get(historyIndex));
        }
    }

    public void onHistoryNext(List dates, DateFormat dateFormat, List points, Object click) throws Exception {
        // With an empty date list, 0 < -1 fails and nothing happens.
        if (historyIndex < dates.size() - 1) {
            historyIndex++;
            historyDateTextView.setText(dateFormat.format((Date) dates.get(historyIndex)));
            drawHistoryRoute(points, (Date) dates.get(historyIndex));
        }
    }

    /**
     * The first frame creates the circle: stroke width 2, red400 stroke, translucent red fill.
     * Later frames only update it. The animated value must be a Float; any other boxed type throws
     * on the cast.
     */
    public void onPulseUpdate(LatLng latLng, ValueAnimator animation) {
        if (pulseCircle != null) {
            pulseCircle.a((float) animation.getAnimatedValue());
        } else {
            c.j.a.b.i.j.e_2 circleOptions = new c.j.a.b.i.j.e_2();
            circleOptions.a = latLng;
            circleOptions.b_4 = (float) animation.getAnimatedValue();
            circleOptions.c = 2.0f;
            circleOptions.d = p().getColor(R.color.red400);
            circleOptions.e = p().getColor(R.color.red400_alpha);
            pulseCircle = googleMap.a(circleOptions);
        }
    }

    /**
     * Formatters are created per call because SimpleDateFormat is not thread-safe and cannot be
     * shared.
     */
    public final void drawHistoryRoute(List<UserInfo> userInfos, Date dateNow) {
        SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");

        googleMap.a();

        f_2 pointNow = null;
        f_2 pointBefore = null;
        for (int i = 0; i < userInfos.size(); i++) {
            // Days are matched by comparing "dd.MM.yyyy" strings in the default time zone, so
            // 23:59 and 00:01 fall on different days.
            if (formatDate.format(userInfos.get(i).getLastTime()).equals(
                    formatDate.format(dateNow))) {
                c.j.a.b.i.j.g_2 markerOptions = new c.j.a.b.i.j.g_2();
                markerOptions.a(userInfos.get(i).getPosition());
                markerOptions.b_4 = formatTime.format(userInfos.get(i).getLastTime());
                pointNow = googleMap.a(markerOptions);
                // Consecutive matching points are joined by one two-point segment each. Points
                // from other days are skipped without breaking the chain.
                if (pointBefore != null) {
                    LatLng lattLngBefore = pointBefore.a();
                    LatLng lattLngNow = pointNow.a();
                    j_2 polylineOptions = new j_2();
                    LatLng[] routePoints = {lattLngBefore, lattLngNow};
                    polylineOptions.a.addAll(Arrays.asList(routePoints));
                    googleMap.a(polylineOptions);
                }
                pointBefore = pointNow;
            }
        }
    }

}
