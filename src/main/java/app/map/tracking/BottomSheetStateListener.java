package app.map.tracking;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetStateListener extends BottomSheetBehavior.c_2 {
    public final MapFragment owner;

    public BottomSheetStateListener(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            owner.setUserInfoExpanded(true);
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            owner.setUserInfoExpanded(false);
        }
    }

    @Override
    public void a(View view, float v) {

    }
}
