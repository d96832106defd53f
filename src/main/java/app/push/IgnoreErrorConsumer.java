/*
 * A single shared Consumer that discards whatever it receives. PushPresenter passes it as an
 * onError handler so that a failed stream ends quietly.
 */
package app.push;

import io.reactivex.functions.Consumer;

public final class IgnoreErrorConsumer implements Consumer<Object> {

    /**
     * The constructor is private, so this instance is the only one.
     */
    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    private IgnoreErrorConsumer() {
    }

    @Override
    public final void accept(Object o) {
        // ignored
    }
}
