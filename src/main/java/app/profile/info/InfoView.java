/*
 * View contract for the profile info screen, holding an InfoPresenter.
 */
package app.profile.info;

import app.ui.HasPresenter;

public interface InfoView extends HasPresenter<InfoPresenter> {
}
