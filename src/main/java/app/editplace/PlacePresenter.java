/*
 * Marker interface for the edit-place presenter. It adds nothing to Presenter.
 */
package app.editplace;

import app.ui.Presenter;

public interface PlacePresenter extends Presenter {
}
