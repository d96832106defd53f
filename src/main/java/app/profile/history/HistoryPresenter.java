/*
 * Marker interface giving the history screen's presenter the shared Presenter contract.
 */
package app.profile.history;

import app.ui.Presenter;

public interface HistoryPresenter extends Presenter {
}
