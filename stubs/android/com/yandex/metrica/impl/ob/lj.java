/*
 * Stand-in for an AppMetrica SDK internal, com.yandex.metrica.impl.ob.lj, written from the calls of
 * ll.java alone (the served SDK versions hold other members under this name): a configuration of
 * one app package, and the base of its builders.
 */
package com.yandex.metrica.impl.ob;

import android.content.Context;

public class lj extends lg {
    public String packageName;

    /** Builds configurations for one app package. */
    public abstract static class a_2 {
        public final Context context;
        public final String packageName;

        public a_2(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        /** A blank configuration. */
        public abstract lg b();

        /** A configuration built from an lg.c_2. */
        public abstract lg a(Object input);

        public abstract lg c(lg.c_2 args);

        /** A blank configuration with the package and the arguments' hosts and API key set. */
        public lj b(lg.c_2 args) {
            lj config = (lj) b();
            config.packageName = packageName;
            config.locationHost = args.b.b;
            config.host = args.b.c;
            config.apiKey = args.b.d;
            return config;
        }
    }
}
