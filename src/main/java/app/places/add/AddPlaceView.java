/*
 * View contract for the add-place screen, holding an AddPlacePresenter.
 */
package app.places.add;

import app.ui.HasPresenter;

public interface AddPlaceView extends HasPresenter<AddPlacePresenter> {}
