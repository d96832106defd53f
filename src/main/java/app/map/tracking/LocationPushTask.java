/*
 * Runs when the camera move toward a friend's pushed location ends. On finish it waits 100 ms,
 * opens that friend's info window if the cluster renderer has a marker for them, and shows a
 * seven-second snackbar naming them. A cancelled move does nothing.
 */
package app.map.tracking;

import android.os.Handler;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import com.calvivo.app.R;
import com.calvivo.app.data.UserInfo;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.snackbar.Snackbar;

public class LocationPushTask implements GoogleMap.CancelableCallback {

    public final MapFragment owner;
    public final UserInfo user;


    public LocationPushTask(MapFragment fragment, UserInfo user) {
        this.owner = fragment;
        this.user = user;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish() {
        // new Handler() binds to the Looper of the thread that called onFinish, where the delayed
        // work then runs.
        Handler mHandler = new Handler();
        mHandler.postDelayed(
                () -> {
                    Marker marker = owner.clusterRenderer.getMarker(user);
                    // getMarker gives null when no separate marker is drawn for this friend, for
                    // example inside a cluster, and then no window opens.
                    if (marker != null) {
                        marker.showInfoWindow();
                    }
                    // Snackbar.make throws when rootView has no suitable parent; the catch keeps
                    // that from affecting the info window opened just before.
                    try {
                        Snackbar snackbar = Snackbar.make(
                                owner.rootView,
                                owner.getString(R.string.fragment_map_location_by_push_updated, new Object[]{user.getName()}),
                                Snackbar.LENGTH_LONG
                        );
                        snackbar.setDuration(7000);
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                100
        );
    }
}
