package app.map.tracking;

import android.os.Handler;
import android.os.RemoteException;

import c.j.a.b.g.f.a_2;
import c.j.a.b.g.f.n;
import c.j.a.b.i.b_2;
import c.j.a.b.i.j.f_2;

import com.calvivo.app.R;
import com.calvivo.app.data.UserInfo;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.snackbar.Snackbar;

public class LocationPushTask implements b_2.a_2 {

    public final MapFragment owner;
    public final UserInfo user;


    public LocationPushTask(MapFragment fragment, UserInfo user) {
        this.owner = fragment;
        this.user = user;
    }

    public void a() {

    }

    public void b() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(
                () -> {
                    f_2 marker = owner.clusterRenderer.a(user);
                    if (marker != null) {
                        // Calls the marker's remote delegate with transaction code 11
                        try {
                            a_2 delegate = (n) marker.a;
                            delegate.b(11, delegate.f());
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                    }
                    try {
                        Snackbar snackbar = Snackbar.a(
                                owner.rootView,
                                owner.a(R.string.fragment_map_location_by_push_updated, new Object[]{user.getName()}),
                                Snackbar.LENGTH_LONG
                        );
                        snackbar.e = 7000;
                        snackbar.h();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                100
        );
    }
}
