package app.livetracking;

import f.c.y.f_2;

public final class ErrorIgnoringConsumer implements f_2 {
    public static final ErrorIgnoringConsumer instance = new ErrorIgnoringConsumer();

    private ErrorIgnoringConsumer() {

    }

    @Override
    public final void a(Object mError) {
        Throwable error = (Throwable) mError;
    }
}
