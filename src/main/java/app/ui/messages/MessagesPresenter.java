/*
 * View-side contract: it accepts a MessagesView presenter through HasPresenter.
 */
package app.ui.messages;

import app.ui.HasPresenter;

public interface MessagesPresenter extends HasPresenter<MessagesView> {
}
