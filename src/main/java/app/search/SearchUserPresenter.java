/*
 * Marker interface for the search screen's presenter; it adds nothing to Presenter.
 */
package app.search;

import app.ui.Presenter;

public interface SearchUserPresenter extends Presenter {
}
