/*
 * Presenter type for the tracking screen; it adds nothing to Presenter.
 */
package app.livetracking;

import app.ui.Presenter;

public interface TrackingPresenter extends Presenter {
}
