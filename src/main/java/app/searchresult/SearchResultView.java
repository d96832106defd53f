/*
 * Marker interface for the search result screen, tying it to SearchResultPresenter through
 * HasPresenter.
 */
package app.searchresult;

import app.ui.HasPresenter;

public interface SearchResultView extends HasPresenter<SearchResultPresenter> {
}
