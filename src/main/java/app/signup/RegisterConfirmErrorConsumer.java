package app.signup;

import f.c.y.f_2;

// Ignores errors of the FCM token update.
public final class RegisterConfirmErrorConsumer implements f_2<Throwable> {

    public static final RegisterConfirmErrorConsumer INSTANCE = new RegisterConfirmErrorConsumer();

    private RegisterConfirmErrorConsumer() {}

    @Override
    public final void a(Throwable throwable) {

    }
}
