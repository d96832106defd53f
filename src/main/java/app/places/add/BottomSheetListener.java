/*
 * Relays bottom sheet events to AddPlaceFragment: settled expanded or collapsed states update its
 * flag through setSheetExpanded, while dragging and settling states are ignored.
 */
package app.places.add;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetListener extends BottomSheetBehavior.BottomSheetCallback {
    public final AddPlaceFragment fragment;

    public BottomSheetListener(AddPlaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            fragment.setSheetExpanded(true);
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            fragment.setSheetExpanded(false);
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // slideOffset runs from 0 when collapsed to 1 when expanded, so the arrow turns from 0° to
        // 180°; at 0.5 it sits at 90°.
        fragment.upDownImage.setRotation(180 * slideOffset);
    }
}
