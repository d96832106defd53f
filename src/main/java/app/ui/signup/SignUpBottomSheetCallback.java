/*
 * Keeps the sign-up bottom sheet open: as soon as the user starts dragging it, the fragment's
 * behavior is set back to expanded, so it cannot be dragged shut. Slide offsets are ignored.
 */
package app.ui.signup;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SignUpBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    public final SignUpFragment fragment;

    public SignUpBottomSheetCallback(SignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {}

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if(newState == BottomSheetBehavior.STATE_DRAGGING) {
            this.fragment.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
