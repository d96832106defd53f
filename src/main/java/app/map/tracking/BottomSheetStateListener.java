/*
 * Copies a Material bottom sheet's settled state to the owning MapFragment. Expanded sets the user
 * info as expanded and collapsed sets it as not expanded.
 */
package app.map.tracking;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
    public final MapFragment owner;

    public BottomSheetStateListener(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // Dragging, settling and hidden states match neither check, so the flag keeps its last
        // settled value, and slide progress is ignored.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            owner.setUserInfoExpanded(true);
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            owner.setUserInfoExpanded(false);
        }
    }

    @Override
    public void onSlide(View view, float v) {

    }
}
