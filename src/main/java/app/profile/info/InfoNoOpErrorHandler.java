package app.profile.info;

import f.c.y.f_2;

public final class InfoNoOpErrorHandler implements f_2 {
    public static final InfoNoOpErrorHandler INSTANCE = new InfoNoOpErrorHandler();

    private InfoNoOpErrorHandler() {
    }

    // Errors are ignored.
    @Override
    public final void a(Object obj) {
    }
}
