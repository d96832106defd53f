/*
 * View type for the contacts screen: a HasPresenter bound to ContactsPresenter, adding nothing.
 */
package app.contacts;

import app.ui.HasPresenter;

public interface ContactsView extends HasPresenter<ContactsPresenter> {
}
