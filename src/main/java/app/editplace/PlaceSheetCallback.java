/*
 * Handles the three choices of the photo dialog. Each choice first dismisses the dialog. Gallery
 * then opens the image picker with 3413, the camera opens with 3414, and cancel does nothing more.
 */
package app.editplace;

import app.dialog.ChoosePhotoDialog;
import app.util.AppHelper;

public class PlaceSheetCallback implements ChoosePhotoDialog.ChoosePhotoListener {

	public final EditPlaceFragment fragment;
	public final ChoosePhotoDialog sheetController;

	public PlaceSheetCallback(EditPlaceFragment fragment, ChoosePhotoDialog dialog) {
		this.fragment = fragment;
		this.sheetController = dialog;
	}

	@Override
	public void pickFromGallery() {
		sheetController.dismiss();
		AppHelper.openImagePicker(fragment, 3413);
	}

	@Override
	public void takePhoto() {
		sheetController.dismiss();
		AppHelper.startCameraCapture(fragment, 3414);
	}

	@Override
	public void cancel() {
		sheetController.dismiss();
	}
}
