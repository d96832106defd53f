/*
 * Stand-in for an AppMetrica SDK internal, com.yandex.metrica.impl.ob.on, written from the calls of
 * ll.java alone (the served SDK versions hold other members under this name): a value, or its
 * default when none is given.
 */
package com.yandex.metrica.impl.ob;

public final class on {
    private on() {
    }

    public static boolean a(Boolean value, boolean defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static int a(Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static String b(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }
}
