package app.places.add;

import c.j.a.b.i.b_2;
import c.j.a.b.i.j.f_2;

/**
 * A simple listener class which stores the updated position in the
 * {@link AddPlaceFragment} and redraws the radius circle
 */
public class MapCameraListener implements b_2.g_2 {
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
    public void c(f_2 update) {
        fragment.currentLocation = update;
        fragment.drawRadiusCircle();
    }

    @Override
    public void d(f_2 update) {
        fragment.currentLocation = update;
        fragment.drawRadiusCircle();
    }

    @Override
    public void e(f_2 update) {

    }
}
