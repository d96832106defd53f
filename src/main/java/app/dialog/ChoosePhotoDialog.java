/*
 * Shows a bottom sheet with gallery, camera and cancel buttons, and reports each tap to the
 * listener; the sheet reacts to none of them itself.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvivo.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that offers a picture from the gallery or the camera. Each choice, and cancel, is
 * handed to the listener, which dismisses the sheet.
 */
public class ChoosePhotoDialog extends BottomSheetDialogFragment {

    public static final String TAG = ChoosePhotoDialog.class.getName();

    public interface ChoosePhotoListener {
        void pickFromGallery();

        void takePhoto();

        void cancel();
    }

    /**
     * Must be set before the view is built, because each button calls it with no null check; a tap
     * with no listener throws.
     */
    public ChoosePhotoListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated unattached, as a fragment requires; the dialog adds it itself.
        View rootView = inflater.inflate(R.layout.dialog_choose_photo, container, false);
        rootView.findViewById(R.id.dialog_choose_photo_gallery_button).setOnClickListener(v -> listener.pickFromGallery());
        rootView.findViewById(R.id.dialog_choose_photo_camera_button).setOnClickListener(v -> listener.takePhoto());
        rootView.findViewById(R.id.dialog_choose_photo_cancel_button).setOnClickListener(v -> listener.cancel());
        return rootView;
    }

    /** Its callers hide the sheet with setVisible(false). */
    public void setVisible(boolean visible) {
        // Only hiding does anything; setVisible(true) neither shows nor re-adds the sheet.
        if (!visible) {
            dismiss();
        }
    }
}
