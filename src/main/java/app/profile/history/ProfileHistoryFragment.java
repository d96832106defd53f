/*
 * Shows a user's location history on a map, one day at a time. onCreateView inflates the layout,
 * creates the presenter and embeds a SupportMapFragment. When the map is ready, the cluster
 * manager is set up and presenter.bindView starts the flow that ends in showHistory. showHistory
 * collects the distinct days, shows the newest one and wires the arrows to step dateIndex.
 * showDayRoute redraws the chosen day's points as markers joined by polylines. onHistoryConfirmed,
 * reached from the presenter's dialog, sends a new-history request through the presenter's
 * repository and bus.
 */
package app.profile.history;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.security.SecurityUtils;
import app.ui.BaseFragment;

import androidx.fragment.app.FragmentTransaction;
import com.jakewharton.rxbinding2.view.RxView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.NewHistoryBody;
import com.calvivo.app.data.UserInfo;
import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProfileHistoryFragment extends BaseFragment implements HistoryView, OnMapReadyCallback {
    public static final String TAG = ProfileHistoryFragment.class.getName();

    public HistoryPresenter presenter;

    public ConstraintLayout controlsLayout;
    public TextView dateText;
    public ImageView leftArrow;
    public ImageView rightArrow;

    public View rootView;
    public GoogleMap map;
    public ClusterManager<ClusterItem> clusterManager;

    /**
     * Index into the sorted distinct-day list built by showHistory; every call to showHistory
     * resets it to the newest day.
     */
    public int dateIndex = 0;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_profile_history_title;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    public void showEmptyHistoryToast() {
        Toast.makeText(App.instance, getString(R.string.fragment_profile_history_empty), Toast.LENGTH_LONG).show();
    }

    @Override
    public void setPresenter(HistoryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the presenter's bus subscription while the fragment is paused.
        this.presenter.register();
    }

    public void showToast(String error) {
        Toast.makeText(App.instance, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_profile_history, container, false);

        // Created before the map is requested because onMapReady calls presenter.bindView, which
        // also stores it again through setPresenter.
        this.presenter = new HistoryPresenterImpl(this);

        FrameLayout mapContainer = (FrameLayout) this.rootView.findViewById(R.id.fragment_profile_history_map_container);

        this.controlsLayout = (ConstraintLayout) this.rootView.findViewById(R.id.fragment_profile_history_controls_layout);
        this.dateText = (TextView) this.rootView.findViewById(R.id.fragment_profile_history_date_text_view);
        this.leftArrow = (ImageView) this.rootView.findViewById(R.id.fragment_profile_history_left_image_view);
        this.rightArrow = (ImageView) this.rootView.findViewById(R.id.fragment_profile_history_right_image_view);

        SupportMapFragment mapFragment = new SupportMapFragment();
        FragmentTransaction mapFragmentTransaction = this.getChildFragmentManager().beginTransaction();
        mapFragmentTransaction.replace(R.id.fragment_profile_history_map_container, mapFragment, null);
        mapFragmentTransaction.commit();
        // getMapAsync later calls onMapReady on this fragment, which is where the presenter is
        // bound, so history loading waits for the map.
        mapFragment.getMapAsync(this);

        return this.rootView;
    }

    /**
     * Empty negative-button handler for the presenter's confirmation dialog; it is static so it
     * can be passed as a method reference.
     */
    public static void onCancelClick(DialogInterface dialog, int which) {
    }

    public void onHistoryConfirmed(DialogInterface dialog, int which) {
        // Reaches into the presenter implementation for its bus, user and repository. The
        // presenter must therefore be a HistoryPresenterImpl whose user was already set by the 225
        // event.
        HistoryPresenterImpl historyPresenter = (HistoryPresenterImpl) this.presenter;
        String timestamp = SecurityUtils.beginRequest(true, historyPresenter.bus, 100);
        String userId = historyPresenter.user.getId();
        // Here the signature covers the timestamp, whereas loadHistory signs the user id.
        String signature = SecurityUtils.sign(timestamp, "YOUR_API_SALT");
        historyPresenter.repository.newHistory(new NewHistoryBody(timestamp, userId, signature, "com.unwite.onthemap.history.month", "FREE"))
                .doOnError(throwable -> {
                    historyPresenter.hideLoading();
                    showToast(throwable.getLocalizedMessage());
                })
                .subscribe(response -> historyPresenter.onResponse(response), NoOpErrorHandler.INSTANCE, () -> historyPresenter.hideLoading());
    }

    @Override
    public void onMapReady(GoogleMap mapsApi) {
        this.map = mapsApi;
        // Marker clicks are routed to the cluster manager, while showDayRoute adds its markers to
        // the map directly.
        this.clusterManager = new ClusterManager<>(getActivity(), this.map);
        this.map.setOnMarkerClickListener(this.clusterManager);
        // Binding only now guarantees map is non-null by the time showDayRoute runs.
        this.presenter.bindView();
    }

    public void showHistory(List<UserInfo> historyList) {
        // historyDays holds formatted day strings for de-duplication, and historyDates keeps the
        // first timestamp seen for each day. Example: points at 09:00 and 18:00 on one day, listed
        // in that order, yield a single 09:00 entry.
        List<String> historyDays = new ArrayList();
        List<Date> historyDates = new ArrayList();
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        for (UserInfo item : historyList) {
            String date = dateFormat.format(item.getLastTime());
            if (!historyDays.contains(date)) {
                historyDays.add(date);
                historyDates.add(item.getLastTime());
            }
        }
        // There is one timestamp per day, so sorting them orders the days chronologically.
        Collections.sort(historyDates);
        DateFormat dateFormatText = new SimpleDateFormat("EEEE, dd MMMM yy");
        // Starts on the newest day. The presenter only calls this for a non-empty list, so the
        // index is at least 0.
        this.dateIndex = historyDates.size() - 1;
        this.controlsLayout.setVisibility(View.VISIBLE);
        this.dateText.setText(dateFormatText.format((Date) historyDates.get(this.dateIndex)));
        showDayRoute(historyList, (Date) historyDates.get(this.dateIndex));
        // Left steps back one day and stops at index 0; right steps forward and stops at the last
        // index. Both handlers use this call's historyList and historyDates.
        RxView.clicks(this.leftArrow).subscribe(o -> {
            if (this.dateIndex > 0) {
                this.dateIndex--;
                this.dateText.setText(dateFormatText.format((Date) historyDates.get(this.dateIndex)));
                showDayRoute(historyList, (Date) historyDates.get(this.dateIndex));
            }
        });
        RxView.clicks(this.rightArrow).subscribe(o -> {
            if (this.dateIndex < historyDates.size() - 1) {
                this.dateIndex++;
                this.dateText.setText(dateFormatText.format((Date) historyDates.get(this.dateIndex)));
                showDayRoute(historyList, (Date) historyDates.get(this.dateIndex));
            }
        });
    }

    public final void showDayRoute(List<UserInfo> historyList, Date selectedDate) {
        // Points are matched by calendar day string, so every point of the day is drawn, not just
        // the timestamp that represented the day in showHistory.
        DateFormat selectedDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        DateFormat markerDateFormat = new SimpleDateFormat("HH:mm:ss");
        // Removes the previous day's markers and lines before drawing.
        this.map.clear();
        Marker marker = null;
        Marker lastMarker = null;
        // Points are joined in historyList order, not sorted by time. Each matching point links to
        // the previous matching one, so n points give n-1 segments.
        for (int i = 0; i < historyList.size(); i++) {
            if (selectedDateFormat.format(((UserInfo) historyList.get(i)).getLastTime()).equals(selectedDateFormat.format(selectedDate))) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(historyList.get(i).getPosition());
                // Marker title: time of the point
                markerOptions.title(markerDateFormat.format(historyList.get(i).getLastTime()));
                marker = this.map.addMarker(markerOptions);
                if (lastMarker != null) {
                    // Connect the previous point with the new one
                    LatLng lastPoint = lastMarker.getPosition();
                    LatLng newPoint = marker.getPosition();
                    PolylineOptions polylineOptions = new PolylineOptions();
                    LatLng[] points = {lastPoint, newPoint};
                    polylineOptions.addAll(Arrays.asList(points));
                    this.map.addPolyline(polylineOptions);
                }
                lastMarker = marker;
            }
        }
        // marker ends as the last matching point, and the camera centres there at zoom 17; if the
        // day had no points, the camera stays where it is.
        if (marker != null) {
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17.0F));
        }
    }
}
