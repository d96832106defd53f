/*
 * Passes bottom sheet state changes on to the fragment: expanded sets its expanded flag to true,
 * collapsed sets it to false, and any other state, such as dragging, settling or hidden, leaves it
 * unchanged; slide offsets are ignored.
 */
package app.livetracking;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final UserFragment fragment;

    public SheetStateCallback(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            fragment.setBottomSheetExpanded(true);
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            fragment.setBottomSheetExpanded(false);
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
