/*
 * Mirrors the edit-place bottom sheet's movement in the fragment. Settling in collapsed or
 * expanded reports that state to setBottomSheetExpanded. Every slide step rotates the up/down
 * icon.
 */
package app.editplace;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {

	public final EditPlaceFragment fragment;

	public SheetStateCallback(EditPlaceFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onStateChanged(View bottomSheet, int newState) {
		// Only the two settled states are reported; dragging, settling and other states leave the
		// flag as it was.
		switch (newState) {
			case BottomSheetBehavior.STATE_COLLAPSED:
				fragment.setBottomSheetExpanded(false);
				break;
			case BottomSheetBehavior.STATE_EXPANDED:
				fragment.setBottomSheetExpanded(true);
				break;
		}
	}

	@Override
	public void onSlide(View bottomSheet, float slideOffset) {
		// The slide offset is 0 when collapsed and 1 when expanded, so the icon turns from 0° to
		// 180° as the sheet opens.
		fragment.upDownImageView.setRotation(180f * slideOffset);
	}
}
