/*
 * Stateless shared Consumer used as the subscriber error callback in bindView; the toast and event
 * 100 are already handled upstream in doOnError.
 */
package app.profile.info;

import io.reactivex.functions.Consumer;

public final class InfoSubscriptionErrorHandler implements Consumer {
    public static final InfoSubscriptionErrorHandler INSTANCE = new InfoSubscriptionErrorHandler();

    private InfoSubscriptionErrorHandler() {
    }

    // Errors are ignored.
    @Override
    public final void accept(Object obj) {
    }
}
