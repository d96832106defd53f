/*
 * Handles the three choices of the photo dialog for ProfileEditFragment. Each choice dismisses the
 * dialog first. Gallery and camera then start a picker or a capture for the fragment, using the
 * request code its onActivityResult checks.
 */
package app.ui.profileedit;

import app.dialog.ChoosePhotoDialog;
import app.util.AppHelper;

public class AvatarPickerCallback implements ChoosePhotoDialog.ChoosePhotoListener {
    public final ProfileEditFragment fragment;
    public final ChoosePhotoDialog picker;

    public AvatarPickerCallback(ProfileEditFragment fragment, final ChoosePhotoDialog picker) {
        this.fragment = fragment;
        this.picker = picker;
    }

    @Override
    public void pickFromGallery() {
        picker.dismiss();

        AppHelper.openImagePicker(fragment, ProfileEditPresenter.PICK_AVATAR_REQUEST_CODE);
    }

    @Override
    public void takePhoto() {
        picker.dismiss();

        AppHelper.startCameraCapture(fragment, ProfileEditPresenter.CAPTURE_IMAGE_AVATAR_REQUEST_CODE);
    }

    @Override
    public void cancel() {
        picker.dismiss();
    }
}
