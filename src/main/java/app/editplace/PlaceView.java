package app.editplace;

import app.ui.HasPresenter;

/**
 * Adds nothing to HasPresenter. The edit-place screen takes any object as its presenter and casts
 * it to PlacePresenter.
 */
public interface PlaceView extends HasPresenter<Object> {
}
