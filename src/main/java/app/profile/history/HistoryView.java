/*
 * View contract for the history screen, carrying a HistoryPresenter through HasPresenter.
 */
package app.profile.history;

import app.ui.HasPresenter;

public interface HistoryView extends HasPresenter<HistoryPresenter> {
}
