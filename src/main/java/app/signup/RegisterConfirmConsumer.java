package app.signup;

import com.calvivo.app.data.BaseResponse;

import f.c.y.f_2;

// Ignores the result of the FCM token update.
public final class RegisterConfirmConsumer implements f_2<BaseResponse> {

    public static final RegisterConfirmConsumer INSTANCE = new RegisterConfirmConsumer();

    private RegisterConfirmConsumer() {}

    @Override
    public final void a(BaseResponse response) {

    }
}
