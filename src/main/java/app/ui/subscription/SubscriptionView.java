/*
 * View side of the subscription screen; SubscriptionFragment implements it and receives the
 * presenter through setPresenter.
 */
package app.ui.subscription;

import app.ui.HasPresenter;

public interface SubscriptionView extends HasPresenter<SubscriptionPresenter> {
}
