/*
 * View side of the intro; IntroFragment implements it and receives the presenter through
 * setPresenter.
 */
package app.ui.intro;

import app.ui.HasPresenter;

public interface IntroView extends HasPresenter<IntroPresenter> {
}
