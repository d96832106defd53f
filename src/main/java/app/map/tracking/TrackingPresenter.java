/*
 * A HasPresenter parameterised with TrackingView that adds no members.
 */
package app.map.tracking;

import app.ui.HasPresenter;

public interface TrackingPresenter extends HasPresenter<TrackingView> {

}
