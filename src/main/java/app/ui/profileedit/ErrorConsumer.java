/*
 * A stateless singleton, passed as the error callback of the profile request in
 * ProfileEditPresenter.bindView.
 */
package app.ui.profileedit;

import io.reactivex.functions.Consumer;

// Ignores errors of the profile request.
public final class ErrorConsumer implements Consumer<Throwable> {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    private ErrorConsumer() {}

    @Override
    public final void accept(Throwable t) {
        Throwable it = (Throwable)t;
    }
}
