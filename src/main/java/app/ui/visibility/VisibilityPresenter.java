/*
 * Presenter contract for the visibility screen, adding nothing to Presenter.
 */
package app.ui.visibility;

import app.ui.Presenter;

public interface VisibilityPresenter extends Presenter {}
