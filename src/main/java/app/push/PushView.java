/*
 * Ties the push view type to PushPresenter through HasPresenter.
 */
package app.push;

import app.ui.HasPresenter;

public interface PushView extends HasPresenter<PushPresenter> {
}
