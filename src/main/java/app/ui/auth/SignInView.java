/*
 * View contract for the sign-in screen; its only method is setPresenter.
 */
package app.ui.auth;

import app.ui.HasPresenter;

public interface SignInView extends HasPresenter<SignInPresenter> {
}
