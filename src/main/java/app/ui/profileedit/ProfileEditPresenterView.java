/*
 * Presenter type that ProfileEditFragment stores and ProfileEditPresenter implements.
 */
package app.ui.profileedit;

import app.ui.Presenter;

public interface ProfileEditPresenterView extends Presenter {
}
