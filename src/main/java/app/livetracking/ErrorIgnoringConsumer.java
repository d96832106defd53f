/*
 * A single shared, stateless RxJava consumer that casts each value it receives to Throwable and
 * does nothing more with it.
 */
package app.livetracking;

import io.reactivex.functions.Consumer;

public final class ErrorIgnoringConsumer implements Consumer {
    public static final ErrorIgnoringConsumer instance = new ErrorIgnoringConsumer();

    private ErrorIgnoringConsumer() {

    }

    @Override
    public final void accept(Object mError) {
        Throwable error = (Throwable) mError;
    }
}
