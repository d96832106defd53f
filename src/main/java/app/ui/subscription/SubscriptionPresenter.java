/*
 * Subscription presenter type adding nothing to Presenter; SubscriptionPresenterImpl implements
 * it.
 */
package app.ui.subscription;

import app.ui.Presenter;

public interface SubscriptionPresenter extends Presenter {
}
