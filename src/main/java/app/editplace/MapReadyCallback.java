/*
 * Keeps the edit-place map's circle on a dragged marker. During a drag and at its end, the marker
 * is stored as the fragment's mapCenter and the radius circle is redrawn around it.
 */
package app.editplace;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapReadyCallback implements GoogleMap.OnMarkerDragListener {

	public final EditPlaceFragment fragment;

	public MapReadyCallback(EditPlaceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onMarkerDrag(Marker update) {
		fragment.mapCenter = update;
		fragment.drawRadiusCircle();
	}

	@Override
	public void onMarkerDragEnd(Marker update) {
		fragment.mapCenter = update;
		fragment.drawRadiusCircle();
	}

	@Override
	public void onMarkerDragStart(Marker update) {

	}
}
