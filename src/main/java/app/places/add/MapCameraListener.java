package app.places.add;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A simple listener class which stores the updated position in the
 * {@link AddPlaceFragment} and redraws the radius circle
 */
public class MapCameraListener implements GoogleMap.OnMarkerDragListener {
    public final AddPlaceFragment fragment;

    /**
     * @param fragment fragment which holds the position and draws the circle
     */
    public MapCameraListener(AddPlaceFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Stores the new position before redrawing, because drawRadiusCircle reads currentLocation. e
     * below ignores updates.
     */
    @Override
    public void onMarkerDrag(Marker update) {
        fragment.currentLocation = update;
        fragment.drawRadiusCircle();
    }

    @Override
    public void onMarkerDragEnd(Marker update) {
        fragment.currentLocation = update;
        fragment.drawRadiusCircle();
    }

    @Override
    public void onMarkerDragStart(Marker update) {

    }
}
