/*
 * Stand-in for an AppMetrica SDK internal, com.yandex.metrica.impl.ob.ab, written from the calls of
 * ll.java alone (the served SDK versions hold other members under this name): the component a
 * configuration builder serves, with its context, package, and the flag and number that each of
 * its configurations carries.
 */
package com.yandex.metrica.impl.ob;

import android.content.Context;

public class ab {
    private final Context context;
    private final Identifier identifier;
    private final boolean flag;
    private final int number;

    public ab(Context context, String packageName, boolean flag, int number) {
        this.context = context;
        this.identifier = new Identifier(packageName);
        this.flag = flag;
        this.number = number;
    }

    public Context c() {
        return context;
    }

    public Identifier b() {
        return identifier;
    }

    public boolean C() {
        return flag;
    }

    public int r() {
        return number;
    }

    /** Which component this is. */
    public static class Identifier {
        private final String packageName;

        public Identifier(String packageName) {
            this.packageName = packageName;
        }

        public String b() {
            return packageName;
        }
    }
}
