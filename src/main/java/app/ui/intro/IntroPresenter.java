/*
 * Intro presenter type adding nothing to Presenter; IntroPresenterImpl implements it.
 */
package app.ui.intro;

import app.ui.Presenter;

public interface IntroPresenter extends Presenter {
}
