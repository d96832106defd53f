/*
 * Shared no-op error handler for the updateFcmToken call in handleRegistration, so a failed token
 * update never reaches the user.
 */
package app.signup;

import io.reactivex.functions.Consumer;

// Ignores errors of the FCM token update.
public final class RegisterWithoutConfirmErrorConsumer implements Consumer<Throwable> {

    public static final RegisterWithoutConfirmErrorConsumer INSTANCE = new RegisterWithoutConfirmErrorConsumer();

    private RegisterWithoutConfirmErrorConsumer() {}

    @Override
    public final void accept(Throwable throwable) {

    }
}
