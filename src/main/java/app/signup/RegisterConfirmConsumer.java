/*
 * Shared no-op success handler for the updateFcmToken subscription in handleConfirmRegistration;
 * the private constructor makes INSTANCE the only instance.
 */
package app.signup;

import com.calvivo.app.data.BaseResponse;

import io.reactivex.functions.Consumer;

// Ignores the result of the FCM token update.
public final class RegisterConfirmConsumer implements Consumer<BaseResponse> {

    public static final RegisterConfirmConsumer INSTANCE = new RegisterConfirmConsumer();

    private RegisterConfirmConsumer() {}

    @Override
    public final void accept(BaseResponse response) {

    }
}
