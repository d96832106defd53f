/*
 * View contract that FriendsPresenter drives, typed through HasPresenter.
 */
package app.friends;

import app.ui.HasPresenter;

public interface FriendsView extends HasPresenter<FriendsPresenter> {
}
