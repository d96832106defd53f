/*
 * Presenter type for the contacts screen; declares nothing beyond Presenter.
 */
package app.contacts;

import app.ui.Presenter;

public interface ContactsPresenter extends Presenter {
}
