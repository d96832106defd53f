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

import b.j.a.a_2;
import b.u.b0;

import c.j.a.b.i.b_2;
import c.j.a.b.i.d_2;
import c.j.a.b.i.g_2;
import c.j.a.b.i.j.f_2;
import c.j.a.b.i.j.j_2;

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

public class ProfileHistoryFragment extends BaseFragment implements HistoryView, d_2 {
    public static final String TAG = ProfileHistoryFragment.class.getName();

    public HistoryPresenter presenter;

    public ConstraintLayout controlsLayout;
    public TextView dateText;
    public ImageView leftArrow;
    public ImageView rightArrow;

    public View rootView;
    public b_2 map;
    public c.j.e.a.f.c_2<c.j.e.a.f.b_2> clusterManager;

    public int dateIndex = 0;

    @Override
    public void A() {
        super.A();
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
        Toast.makeText(App.instance, a(R.string.fragment_profile_history_empty), Toast.LENGTH_LONG).show();
    }

    @Override
    public void setPresenter(HistoryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void z() {
        super.z();
        this.presenter.register();
    }

    public void showToast(String error) {
        Toast.makeText(App.instance, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_profile_history, container, false);

        this.presenter = new HistoryPresenterImpl(this);

        FrameLayout mapContainer = (FrameLayout) this.rootView.findViewById(R.id.fragment_profile_history_map_container);

        this.controlsLayout = (ConstraintLayout) this.rootView.findViewById(R.id.fragment_profile_history_controls_layout);
        this.dateText = (TextView) this.rootView.findViewById(R.id.fragment_profile_history_date_text_view);
        this.leftArrow = (ImageView) this.rootView.findViewById(R.id.fragment_profile_history_left_image_view);
        this.rightArrow = (ImageView) this.rootView.findViewById(R.id.fragment_profile_history_right_image_view);

        g_2 mapFragment = new g_2();
        a_2 mapFragmentTransaction = (a_2) this.h().a();
        mapFragmentTransaction.a(R.id.fragment_profile_history_map_container, mapFragment, null);
        mapFragmentTransaction.a();
        mapFragment.a(this);

        return this.rootView;
    }

    public static void onCancelClick(DialogInterface dialog, int which) {
    }

    public void onHistoryConfirmed(DialogInterface dialog, int which) {
        HistoryPresenterImpl historyPresenter = (HistoryPresenterImpl) this.presenter;
        String timestamp = SecurityUtils.beginRequest(true, historyPresenter.bus, 100);
        String userId = historyPresenter.user.getId();
        String signature = SecurityUtils.sign(timestamp, "YOUR_API_SALT");
        historyPresenter.repository.newHistory(new NewHistoryBody(timestamp, userId, signature, "com.unwite.onthemap.history.month", "FREE"))
                .subscribe(response -> historyPresenter.onResponse(response), NoOpErrorHandler.INSTANCE, () -> historyPresenter.hideLoading());
    }

    @Override
    public void a(b_2 mapsApi) {
        this.map = mapsApi;
        this.clusterManager = new c.j.e.a.f.c_2<>(e(), this.map);
        this.map.a((b_2.f_2) this.clusterManager);
        this.presenter.bindView();
    }

    public void showHistory(List<UserInfo> historyList) {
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
        Collections.sort(historyDates);
        DateFormat dateFormatText = new SimpleDateFormat("EEEE, dd MMMM yy");
        this.dateIndex = historyDates.size() - 1;
        this.controlsLayout.setVisibility(View.VISIBLE);
        this.dateText.setText(dateFormatText.format((Date) historyDates.get(this.dateIndex)));
        showDayRoute(historyList, (Date) historyDates.get(this.dateIndex));
        b0.a(this.leftArrow).subscribe(o -> {
            if (this.dateIndex > 0) {
                this.dateIndex--;
                this.dateText.setText(dateFormatText.format((Date) historyDates.get(this.dateIndex)));
                showDayRoute(historyList, (Date) historyDates.get(this.dateIndex));
            }
        });
        b0.a(this.rightArrow).subscribe(o -> {
            if (this.dateIndex < historyDates.size() - 1) {
                this.dateIndex++;
                this.dateText.setText(dateFormatText.format((Date) historyDates.get(this.dateIndex)));
                showDayRoute(historyList, (Date) historyDates.get(this.dateIndex));
            }
        });
    }

    public final void showDayRoute(List<UserInfo> historyList, Date selectedDate) {
        DateFormat selectedDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        DateFormat markerDateFormat = new SimpleDateFormat("HH:mm:ss");
        this.map.a();
        f_2 marker = null;
        f_2 lastMarker = null;
        for (int i = 0; i < historyList.size(); i++) {
            if (selectedDateFormat.format(((UserInfo) historyList.get(i)).getLastTime()).equals(selectedDateFormat.format(selectedDate))) {
                c.j.a.b.i.j.g_2 markerOptions = new c.j.a.b.i.j.g_2();
                markerOptions.a(((UserInfo) historyList.get(i)).getPosition());
                // Marker title: time of the point
                markerOptions.b_4 = markerDateFormat.format(((UserInfo) historyList.get(i)).getLastTime());
                marker = this.map.a(markerOptions);
                if (lastMarker != null) {
                    // Connect the previous point with the new one
                    LatLng lastPoint = lastMarker.a();
                    LatLng newPoint = marker.a();
                    j_2 polylineOptions = new j_2();
                    LatLng[] points = {lastPoint, newPoint};
                    polylineOptions.a.addAll(Arrays.asList(points));
                    this.map.a(polylineOptions);
                }
                lastMarker = marker;
            }
        }
        if (marker != null) {
            this.map.a(b0.a(marker.a(), 17.0F));
        }
    }
}
