/*
 * Marker interface for the search screen, tying it to SearchUserPresenter through HasPresenter.
 */
package app.search;

import app.ui.HasPresenter;

public interface SearchUserView extends HasPresenter<SearchUserPresenter> {
}
