/*
 * Stateless shared Consumer passed as the error callback of logout's token update; any error is
 * discarded.
 */
package app.profile.info;

import io.reactivex.functions.Consumer;

public final class InfoNoOpErrorHandler implements Consumer {
    public static final InfoNoOpErrorHandler INSTANCE = new InfoNoOpErrorHandler();

    private InfoNoOpErrorHandler() {
    }

    // Errors are ignored.
    @Override
    public final void accept(Object obj) {
    }
}
