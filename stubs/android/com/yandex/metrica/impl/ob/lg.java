/*
 * Stand-in for an AppMetrica SDK internal, com.yandex.metrica.impl.ob.lg, written from the calls of
 * ll.java alone (the served SDK versions hold other members under this name): the base of a
 * configuration, holding the hosts and API key of its arguments.
 */
package com.yandex.metrica.impl.ob;

import android.text.TextUtils;

public class lg {
    public String locationHost;
    public String host;
    public String apiKey;

    /** Whether the configuration can be used: it has a host and an API key. */
    public boolean e() {
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(apiKey);
    }

    /** The arguments every configuration is built from. */
    public static class a_2 {
        public final String b;
        public final String c;
        public final String d;

        public a_2(String locationHost, String host, String apiKey) {
            this.b = locationHost;
            this.c = host;
            this.d = apiKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            a_2 other = (a_2) o;
            return TextUtils.equals(b, other.b) && TextUtils.equals(c, other.c) && TextUtils.equals(d, other.d);
        }

        @Override
        public int hashCode() {
            int result = b != null ? b.hashCode() : 0;
            result = 31 * result + (c != null ? c.hashCode() : 0);
            return 31 * result + (d != null ? d.hashCode() : 0);
        }
    }

    /** What one configuration is built from: the stored preferences and the arguments. */
    public static class c_2<T extends a_2> {
        public final mr a;
        public final T b;

        public c_2(mr preferences, T arguments) {
            this.a = preferences;
            this.b = arguments;
        }
    }
}
