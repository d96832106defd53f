/*
 * Stateless singleton; given as a subscribe's onError, it stops errors from reaching RxJava's
 * global error handler.
 */
package app.search;

import io.reactivex.functions.Consumer;

/**
 * Error consumer that ignores the error.
 */
public final class ThrowableIgnorer implements Consumer<Throwable> {
    public static final ThrowableIgnorer instance = new ThrowableIgnorer();

    private ThrowableIgnorer() {
    }

    @Override
    public final void accept(final Throwable error) {
    }
}
