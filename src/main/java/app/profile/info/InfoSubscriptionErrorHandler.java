package app.profile.info;

import f.c.y.f_2;

public final class InfoSubscriptionErrorHandler implements f_2 {
    public static final InfoSubscriptionErrorHandler INSTANCE = new InfoSubscriptionErrorHandler();

    private InfoSubscriptionErrorHandler() {
    }

    // Errors are ignored.
    @Override
    public final void a(Object obj) {
    }
}
