/*
 * Presenter contract for the profile info screen, adding no members of its own.
 */
package app.profile.info;

import app.ui.Presenter;

public interface InfoPresenter extends Presenter {
}
