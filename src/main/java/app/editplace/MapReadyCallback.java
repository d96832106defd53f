package app.editplace;

import c.j.a.b.i.b_2;
import c.j.a.b.i.j.f_2;

public class MapReadyCallback implements b_2.g_2 {

	public final EditPlaceFragment fragment;

	public MapReadyCallback(EditPlaceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void c(f_2 update) {
		// c and d both store the new center and redraw, so the circle follows the map. e ignores
		// updates.
		fragment.mapCenter = update;
		fragment.drawRadiusCircle();
	}

	@Override
	public void d(f_2 update) {
		fragment.mapCenter = update;
		fragment.drawRadiusCircle();
	}

	@Override
	public void e(f_2 update) {

	}
}
