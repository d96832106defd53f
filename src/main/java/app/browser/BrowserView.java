/*
 * View type for the browser screen: a HasPresenter bound to BrowserPresenter, adding nothing.
 */
package app.browser;

import app.ui.HasPresenter;

public interface BrowserView extends HasPresenter<BrowserPresenter>{
}
