/*
 * Marker interface for the sign-type presenter; it adds nothing to Presenter.
 */
package app.ui.signtype;

import app.ui.Presenter;

public interface SignTypePresenter extends Presenter {

}
