package app.ui.profileedit;

import f.c.y.f_2;

// Ignores errors of the profile request.
public final class ErrorConsumer implements f_2 {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    private ErrorConsumer() {}

    @Override
    public final void a(Object t) {
        Throwable it = (Throwable)t;
    }
}
