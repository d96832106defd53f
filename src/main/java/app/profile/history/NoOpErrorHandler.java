package app.profile.history;

import f.c.y.f_2;

public final class NoOpErrorHandler implements f_2 {
    public static final NoOpErrorHandler INSTANCE = new NoOpErrorHandler();

    private NoOpErrorHandler() {
    }

    // Errors are ignored.
    @Override
    public final void a(Object obj) {
    }
}
