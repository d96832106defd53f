/*
 * Shared no-op success handler for the updateFcmToken subscription in handleRegistration; the
 * private constructor makes INSTANCE the only instance.
 */
package app.signup;

import com.calvivo.app.data.BaseResponse;

import io.reactivex.functions.Consumer;

// Ignores the result of the FCM token update.
public final class RegisterWithoutConfirmConsumer implements Consumer<BaseResponse> {

    public static final RegisterWithoutConfirmConsumer INSTANCE = new RegisterWithoutConfirmConsumer();

    private RegisterWithoutConfirmConsumer() {}

    @Override
    public final void accept(BaseResponse response) {

    }
}
