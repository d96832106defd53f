/*
 * Handles the three choices of ChoosePhotoDialog for AddPlaceFragment: each hides the dialog, and
 * gallery or camera starts an activity with the fragment as the result target.
 */
package app.places.add;

import app.dialog.ChoosePhotoDialog;
import app.util.AppHelper;

public class ImagePickerListener implements ChoosePhotoDialog.ChoosePhotoListener {
    public final AddPlaceFragment fragment;
    public final ChoosePhotoDialog picker;

    public ImagePickerListener(AddPlaceFragment fragment, ChoosePhotoDialog dialog) {
        this.fragment = fragment;
        this.picker = dialog;
    }

    @Override
    public void pickFromGallery() {
        picker.setVisible(false);
        // 3414 and 3413 must match the codes AddPlaceFragment.onActivityResult checks.
        AppHelper.openImagePicker(fragment, 3414);
    }

    @Override
    public void takePhoto() {
        picker.setVisible(false);
        AppHelper.startCameraCapture(fragment, 3413);
    }

    @Override
    public void cancel() {
        picker.setVisible(false);
    }
}
