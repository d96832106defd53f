package app.editplace;

import app.ui.HasPresenter;

/**
 * Adds nothing to HasPresenter. It types the edit-place screen's presenter as PlacePresenter.
 */
public interface PlaceView extends HasPresenter<PlacePresenter> {
}
