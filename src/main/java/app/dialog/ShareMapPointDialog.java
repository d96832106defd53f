/*
 * Bottom sheet opened for a long press on the map, offering to add an event at the pressed point
 * or to share that point as a link. Both handlers cast the listener to MapLongClickListener, first
 * dismiss its dialog, and then take the point from its latLng field and use its fragment.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.tracking.LiveTrackingPresenter;
import app.map.tracking.LiveTrackingPresenterImpl;
import app.map.tracking.MapFragment.MapLongClickListener;
import app.util.AppHelper;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jakewharton.rxbinding2.view.RxView;

import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;

public class ShareMapPointDialog extends BottomSheetDialogFragment {

    public static final String TAG = ShareMapPointDialog.class.getName();

    public interface ShareMapPointListener {

    }

    public ShareMapPointListener listener;
    public ConstraintLayout addEventLayout;
    public ConstraintLayout shareMapPointLayout;
    public View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_actions_with_map_long_click, container, false);
        addEventLayout = (ConstraintLayout) view.findViewById(R.id.dialog_actions_with_map_long_click_add_event_layout);
        RxView.clicks(addEventLayout).subscribe(aVoid -> {
            MapLongClickListener callback = (MapLongClickListener) listener;
            callback.dialog.dismiss();
            // The fragment's presenter must be a LiveTrackingPresenterImpl, since addEventAt is
            // reached through that cast with the stored point.
            LiveTrackingPresenter presenter = callback.fragment.presenter;
            LatLng latLng = callback.latLng;
            ((LiveTrackingPresenterImpl) presenter).addEventAt(latLng);
        });
        shareMapPointLayout = (ConstraintLayout) view.findViewById(R.id.dialog_actions_with_map_long_click_share_map_point_layout);
        RxView.clicks(shareMapPointLayout).subscribe(aVoid -> {
            MapLongClickListener callback = (MapLongClickListener) listener;
            callback.dialog.dismiss();
            // Some locales format the coordinates with decimal commas.
            String url = String.format("https://maps.example/showpoint.aspx?id=%s&name=%s&x=%f&y=%f&text=%s",
                    PreferencesData.getProfileId(), URLEncoder.encode(PreferencesData.getProfileName()),
                    Double.valueOf(callback.latLng.latitude), Double.valueOf(callback.latLng.longitude), "me").replace(",", ".");
            // The link holds the stored profile id, the URL-encoded profile name, and latitude and
            // longitude printed with six decimals (55.75 becomes 55.750000); URLEncoder escapes
            // any comma in the name, so the comma replace reaches the number separators. The link
            // is put into the share_map_point text and handed to AppHelper.shareText.
            String text = callback.fragment.getString(R.string.share_map_point, url);
            AppHelper.shareText(callback.fragment.getContext(), text);
        });

        return view;
    }
}
