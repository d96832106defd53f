/*
 * Sign-in presenter contract; adds nothing beyond Presenter.
 */
package app.ui.auth;

import app.ui.Presenter;

public interface SignInPresenter extends Presenter {
}
