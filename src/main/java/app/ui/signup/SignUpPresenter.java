/*
 * Marker interface for the sign-up presenter; it adds nothing to Presenter.
 */
package app.ui.signup;

import app.ui.Presenter;

public interface SignUpPresenter extends Presenter {

}
