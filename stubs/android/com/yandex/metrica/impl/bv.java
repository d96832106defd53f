/*
 * Stand-in for an AppMetrica SDK internal, com.yandex.metrica.impl.bv, written from the calls of
 * ll.java alone (the served SDK versions hold other members under this name): checks of the
 * platform version and of collections.
 */
package com.yandex.metrica.impl;

import android.os.Build;

import java.util.Collection;

public final class bv {
    private bv() {
    }

    /** Whether the device runs the given API level or a later one. */
    public static boolean a(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /** Whether the collection is null or empty. */
    public static boolean a(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
