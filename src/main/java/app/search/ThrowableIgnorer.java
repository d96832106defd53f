package app.search;

import f.c.y.f_2;

/**
 * Error consumer that ignores the error.
 */
public final class ThrowableIgnorer implements f_2<Throwable> {
    /**
     * Shared stateless instance; the private constructor keeps it the only one.
     */
    public static final ThrowableIgnorer instance = new ThrowableIgnorer();

    private ThrowableIgnorer() {
    }

    @Override
    public final void a(final Throwable error) {
    }
}
