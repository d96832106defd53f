/*
 * Exercises RxEventBus on its own. Delivery goes through the main looper, so each test idles it
 * before asserting. The tests check that only subscribeLast replays the last shared value, that
 * null is delivered like any other value, that unregister by key stops delivery, and that
 * subscribing twice under one key leaves a single subscription.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RxEventBusTest {

    private final RxEventBus bus = new RxEventBus();
    private final List<Object> received = new ArrayList<>();

    private void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlySubscribeLastReplaysTheLastValue() {
        List<Object> late = new ArrayList<>();
        bus.share(210, "first");
        bus.share(210, "second");
        bus.subscribeLast(210, "screen", received::add);
        bus.subscribe(210, "other", late::add);
        deliver();
        assertEquals(Collections.singletonList("second"), received);
        // subscribe receives nothing that was shared before it; only later values reach it.
        assertEquals(Collections.emptyList(), late);

        bus.share(210, null);
        deliver();
        // A shared null reaches both subscribers as an element.
        assertEquals(Arrays.asList("second", null), received);
        assertEquals(Collections.singletonList(null), late);
    }

    @Test
    public void unregisterStopsDelivery() {
        bus.subscribe2(404, "presenter", received::add);
        bus.unregister("presenter");
        bus.share(404, true);
        deliver();
        assertEquals(Collections.emptyList(), received);
    }

    @Test
    public void subscribingAgainReplacesTheEarlierSubscription() {
        bus.subscribeLast(400, "chat", received::add);
        bus.subscribeLast(400, "chat", received::add);
        bus.share(400, 1);
        deliver();
        // The second subscription under "chat" replaces the first, so 1 arrives once, not twice.
        assertEquals(Collections.singletonList(1), received);
    }
}
