/*
 * Sign-up view type; it only fixes the presenter type through HasPresenter.
 */
package app.signup;

import app.ui.HasPresenter;

public interface SignUpView extends HasPresenter<SignUpPresenter> {
}
