/*
 * View contract for the visibility screen, holding a VisibilityPresenter.
 */
package app.ui.visibility;

import app.ui.HasPresenter;

public interface VisibilityView extends HasPresenter<VisibilityPresenter> {}
