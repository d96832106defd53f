/*
 * Marker type for the sign-up presenter; it adds nothing to Presenter.
 */
package app.signup;

import app.ui.Presenter;

public interface SignUpPresenter extends Presenter {
}
