/*
 * Extends Presenter without adding members; TrackingPresenter uses it as its type argument.
 */
package app.map.tracking;

import app.ui.Presenter;

public interface TrackingView extends Presenter {

}
