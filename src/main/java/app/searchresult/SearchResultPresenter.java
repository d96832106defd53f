/*
 * Marker interface for the search result screen's presenter.
 */
package app.searchresult;

import app.ui.Presenter;

public interface SearchResultPresenter extends Presenter {
}
