/*
 * The dialog list's view contract, typed to a DialogsPresenter.
 */
package app.dialogs;

import app.ui.HasPresenter;

public interface DialogsView extends HasPresenter<DialogsPresenter> {

}
