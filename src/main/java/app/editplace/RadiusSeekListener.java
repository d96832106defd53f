/*
 * Links the radius seek bar to the edit-place fragment. Each progress change sets the radius,
 * updates its label and redraws the circle. Touch start and end raise and lower the opacity of the
 * radius controls.
 */
package app.editplace;

import android.widget.SeekBar;

import com.calvivo.app.R;

public class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {

	public final EditPlaceFragment fragment;

	public RadiusSeekListener(EditPlaceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// the seek bar progress is offset by 100
		fragment.radius = fragment.radiusSeekBar.getProgress() + 100;
		// The radius is read from fragment.radiusSeekBar, not from the progress argument, so this
		// listener must be attached to that bar. For example, progress 250 gives radius 350, which
		// the label shows and drawRadiusCircle uses.
		fragment.radiusTextView.setText(fragment.getString(R.string.fragment_edit_place_radius_current_label, String.valueOf(fragment.radius)));
		fragment.drawRadiusCircle();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		fragment.radiusControlsLayout.setAlpha(1.0f);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The controls stay at 0.6 opacity between drags and return to full opacity while a finger
		// is on the bar.
		fragment.radiusControlsLayout.setAlpha(0.6f);
	}
}
