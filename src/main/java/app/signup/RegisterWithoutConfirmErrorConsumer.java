package app.signup;

import f.c.y.f_2;

// Ignores errors of the FCM token update.
public final class RegisterWithoutConfirmErrorConsumer implements f_2<Throwable> {

    public static final RegisterWithoutConfirmErrorConsumer INSTANCE = new RegisterWithoutConfirmErrorConsumer();

    private RegisterWithoutConfirmErrorConsumer() {}

    @Override
    public final void a(Throwable throwable) {

    }
}
