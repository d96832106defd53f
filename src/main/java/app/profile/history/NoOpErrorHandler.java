/*
 * Shared stateless Consumer used as the error callback of the newHistory subscription; it discards
 * every value.
 */
package app.profile.history;

import io.reactivex.functions.Consumer;

public final class NoOpErrorHandler implements Consumer {
    public static final NoOpErrorHandler INSTANCE = new NoOpErrorHandler();

    private NoOpErrorHandler() {
    }

    // Errors are ignored.
    @Override
    public final void accept(Object obj) {
    }
}
