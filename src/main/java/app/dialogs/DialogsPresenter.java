/*
 * The dialog list's presenter contract; it adds nothing to Presenter.
 */
package app.dialogs;

import app.ui.Presenter;

public interface DialogsPresenter extends Presenter  {

}
