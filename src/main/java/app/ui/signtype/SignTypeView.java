/*
 * View contract for the sign-type screen; it can only receive its presenter.
 */
package app.ui.signtype;

import app.ui.HasPresenter;

public interface SignTypeView extends HasPresenter<SignTypePresenter> {

}
