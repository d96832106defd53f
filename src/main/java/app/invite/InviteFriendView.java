/*
 * Ties the invite screen's view type to InviteFriendPresenter through HasPresenter.
 */
package app.invite;

import app.ui.HasPresenter;

public interface InviteFriendView extends HasPresenter<InviteFriendPresenter> {
}
