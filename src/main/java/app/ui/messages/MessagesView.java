/*
 * Presenter contract for the messages screen. ChatPresenter implements it.
 */
package app.ui.messages;

import app.ui.Presenter;

public interface MessagesView extends Presenter {
}
