/*
 * The location finder's view contract, typed to FindLocationPresenter.
 */
package app.location2;

import app.ui.HasPresenter;

public interface FindLocationView extends HasPresenter<FindLocationPresenter> {

}
