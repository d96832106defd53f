/*
 * Presenter contract for the add-place screen, adding nothing to Presenter.
 */
package app.places.add;

import app.ui.Presenter;

public interface AddPlacePresenter extends Presenter {}
