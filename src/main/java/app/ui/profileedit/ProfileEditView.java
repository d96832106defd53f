/*
 * Ties ProfileEditFragment to a ProfileEditPresenterView through HasPresenter's setPresenter.
 */
package app.ui.profileedit;

import app.ui.HasPresenter;

public interface ProfileEditView extends HasPresenter<ProfileEditPresenterView> {

}
