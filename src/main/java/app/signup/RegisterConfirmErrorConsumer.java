/*
 * Shared no-op error handler for that same subscription, so a failed token update never reaches
 * the user.
 */
package app.signup;

import io.reactivex.functions.Consumer;

// Ignores errors of the FCM token update.
public final class RegisterConfirmErrorConsumer implements Consumer<Throwable> {

    public static final RegisterConfirmErrorConsumer INSTANCE = new RegisterConfirmErrorConsumer();

    private RegisterConfirmErrorConsumer() {}

    @Override
    public final void accept(Throwable throwable) {

    }
}
