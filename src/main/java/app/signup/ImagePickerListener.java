/*
 * Routes the three choices of a ChoosePhotoDialog. Each one dismisses the dialog first. Gallery
 * and camera then start through AppHelper with request codes 3446 and 3445, which
 * SignUpUserInfoFragment.onActivityResult matches.
 */
package app.signup;

import app.dialog.ChoosePhotoDialog;
import app.util.AppHelper;

public class ImagePickerListener implements ChoosePhotoDialog.ChoosePhotoListener {

    public final SignUpUserInfoFragment view;
    public final ChoosePhotoDialog picker;

    public ImagePickerListener(SignUpUserInfoFragment view, ChoosePhotoDialog picker) {
        this.view = view;
        this.picker = picker;
    }

    @Override
    public void pickFromGallery() {
        picker.dismiss();
        AppHelper.openGallery(view, 3446);
    }

    @Override
    public void takePhoto() {
        picker.dismiss();
        AppHelper.openCamera(view, 3445);
    }

    @Override
    public void cancel() {
        picker.dismiss();
    }
}
