/*
 * View side of the tracking screen, holding a TrackingPresenter through HasPresenter.
 */
package app.livetracking;

import app.ui.HasPresenter;

public interface TrackingView extends HasPresenter<TrackingPresenter> {

}
