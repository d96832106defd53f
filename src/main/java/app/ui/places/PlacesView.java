/*
 * Ties PlacesFragment to a PlacesPresenter through HasPresenter.
 */
package app.ui.places;

import app.ui.HasPresenter;

public interface PlacesView extends HasPresenter<PlacesPresenter> {
}
