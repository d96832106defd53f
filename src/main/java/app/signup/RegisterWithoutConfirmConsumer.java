package app.signup;

import com.calvivo.app.data.BaseResponse;

import f.c.y.f_2;

// Ignores the result of the FCM token update.
public final class RegisterWithoutConfirmConsumer implements f_2<BaseResponse> {

    public static final RegisterWithoutConfirmConsumer INSTANCE = new RegisterWithoutConfirmConsumer();

    private RegisterWithoutConfirmConsumer() {}

    @Override
    public final void a(BaseResponse response) {

    }
}
