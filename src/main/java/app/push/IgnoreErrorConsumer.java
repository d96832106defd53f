package app.push;

import f.c.y.f_2;

/**
 * Stateless, so one shared instance serves every caller.
 */
public final class IgnoreErrorConsumer implements f_2 {

    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    private IgnoreErrorConsumer() {
    }

    /**
     * Every value is dropped; used as an error handler, this means failures produce no output.
     */
    @Override
    public final void a(Object o) {
        // ignored
    }
}
