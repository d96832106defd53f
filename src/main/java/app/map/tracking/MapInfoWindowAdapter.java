/*
 * Builds the content of a Google Maps info window by looking up the marker's cluster item through
 * the MarkerRenderer. A user gets a name plus, for friends only, a relative last-update line and a
 * tap hint. An event gets its name and start date. getInfoWindow returns null, so the map keeps
 * its default frame around this content.
 */
package app.map.tracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

import app.marker.MarkerRenderer;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.Event;
import com.calvivo.app.data.UserInfo;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    public MarkerRenderer mapHolder;

    public MapInfoWindowAdapter(MarkerRenderer mapHolder) {
        this.mapHolder = mapHolder;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Inflates from the application instance wrapped in MapInfoWindowTheme, so styling comes
        // from that theme and not from any activity.
        Context context = new ContextThemeWrapper(App.instance, R.style.MapInfoWindowTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        ClusterItem item = mapHolder.getClusterItem(marker);

        // Any other item, including a null lookup, leaves view null, and the map then falls back
        // to its default contents.
        if (item instanceof UserInfo) {
            view = inflater.inflate(R.layout.item_map_info_window_user, null);

            TextView nameTextView = view.findViewById(R.id.item_user_name_text_view);
            TextView lastUpdateTextView = view.findViewById(R.id.item_user_last_update_text_view);
            TextView clickToUpdateTextView = view.findViewById(R.id.item_user_click_to_update_text_view);

            UserInfo userInfo = (UserInfo) item;
            nameTextView.setText(userInfo.getName());
            // Non-friends get GONE rather than INVISIBLE, so the window shrinks to the name alone.
            if (userInfo.isFriend()) {
                lastUpdateTextView.setVisibility(View.VISIBLE);
                clickToUpdateTextView.setVisibility(View.VISIBLE);
                // getRelativeLastTime fills the single format argument of
                // item_map_info_window_user_updated_time.
                String updatedString = view.getContext().getString(R.string.item_map_info_window_user_updated_time, userInfo.getRelativeLastTime());
                lastUpdateTextView.setText(updatedString);
            } else {
                lastUpdateTextView.setVisibility(View.GONE);
                clickToUpdateTextView.setVisibility(View.GONE);
            }
        } else if (item instanceof Event) {
            view = inflater.inflate(R.layout.item_map_info_window_event, null);

            TextView nameTextView = view.findViewById(R.id.item_event_name_text_view);
            TextView dateTextView = view.findViewById(R.id.item_event_date_text_view);

            Event event = (Event) item;
            nameTextView.setText(event.getName());
            dateTextView.setText(event.getViewStartDate());
        }

        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
