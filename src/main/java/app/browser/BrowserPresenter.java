/*
 * Presenter type for the browser screen; declares nothing beyond Presenter.
 */
package app.browser;

import app.ui.Presenter;

public interface BrowserPresenter extends Presenter {
}
