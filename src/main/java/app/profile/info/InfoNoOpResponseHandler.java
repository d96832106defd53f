package app.profile.info;

import f.c.y.f_2;

public final class InfoNoOpResponseHandler implements f_2 {
    public static final InfoNoOpResponseHandler INSTANCE = new InfoNoOpResponseHandler();

    private InfoNoOpResponseHandler() {
    }

    // Responses are ignored.
    @Override
    public final void a(Object obj) {
    }
}
