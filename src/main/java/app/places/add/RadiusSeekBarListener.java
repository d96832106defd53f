package app.places.add;

import android.widget.SeekBar;

import com.calvivo.app.R;

/**
 * A simple listener which takes {@link android.widget.SeekBar.OnSeekBarChangeListener} and makes all
 * necessary changes in the {@link AddPlaceFragment}
 */
public class RadiusSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final AddPlaceFragment fragment;

    /**
     * @param fragment fragment which contains all the views to be used within seek bar drag
     */
    public RadiusSeekBarListener(AddPlaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress 0..900 to a radius of 100..1000. The initial progress of 150 gives 250.
        fragment.radius = fragment.radiusSeekBar.getProgress() + 100;

        fragment.radiusText.setText(
                fragment.getString(R.string.fragment_add_place_radius_current_label,
                String.valueOf(fragment.radius)));
        fragment.drawRadiusCircle();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Fully opaque while dragging; afterwards it returns to the 0.6 resting alpha the fragment
        // sets at start.
        fragment.radiusControls.setAlpha(1.0f);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        fragment.radiusControls.setAlpha(0.6f);
    }
}
