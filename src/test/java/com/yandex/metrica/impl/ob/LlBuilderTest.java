/*
 * Builds an ll through ll.b_2 from an ab, an mr and an ll.a_2 whose arguments are mostly null. It
 * asserts that E() and a() return the token and device strings passed in. It also asserts fixed
 * flags and numbers from the other getters.
 */
package com.yandex.metrica.impl.ob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

public class LlBuilderTest {

    @Test
    public void argumentsNotGivenTakeTheirDefaults() {
        ab component = new ab(null, "com.calvivo.app", true, 3);
        mr preferences = new mr(Collections.singletonList("https://startup"), "device",
                new mr.Switches(true, false, true, false));
        ll.a_2 arguments = new ll.a_2("location", "host", "key", "token", null, null, null, null, null,
                5, null, null, null, null);

        ll config = new ll.b_2(component).a(new lg.c_2<>(preferences, arguments));

        assertEquals("token", config.E());
        assertTrue(config.K());
        assertFalse(config.M());
        assertEquals(10, config.P());
        assertEquals(90, config.Q());
        assertEquals(7, config.R());
        assertTrue(config.T());
        assertEquals(3, config.S());
        assertEquals("device", config.a());
    }
}
