/*
 * Stand-in for an AppMetrica SDK internal, com.yandex.metrica.impl.ob.mr, written from the calls of
 * ll.java alone (the served SDK versions hold other members under this name): stored preferences
 * that a configuration takes over: a list of hosts, a text and four collection switches.
 */
package com.yandex.metrica.impl.ob;

import java.util.List;

public class mr {
    public final List<String> e;
    public final String m;
    public final Switches o;

    public mr(List<String> hosts, String text, Switches switches) {
        this.e = hosts;
        this.m = text;
        this.o = switches;
    }

    /** Four switches, copied in order. */
    public static class Switches {
        public final boolean a;
        public final boolean b;
        public final boolean c;
        public final boolean d;

        public Switches(boolean a, boolean b, boolean c, boolean d) {
            this.a = a;
            this.b = b;
            this.c = c;
            this.d = d;
        }
    }
}
