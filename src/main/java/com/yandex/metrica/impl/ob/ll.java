/*
 * Holds a configuration of location-related flags, intervals, a Location, a string list and
 * strings, filled in by the nested builder b_2. The nested a_2 carries immutable arguments and
 * defines equals and hashCode over all its fields, comparing its Location field by field.
 * b_2.a(lg.c_2<ll.a_2>) gets an ll from its parent and copies the a_2 fields into it through the
 * setters. It then applies values from the mr held in identifier.a. Apart from a() and e(), the
 * getters and setters each only read or write one field.
 */
package com.yandex.metrica.impl.ob;

import android.location.Location;

import com.yandex.metrica.impl.bv;

import java.util.List;

public class ll extends lj {
    public int f;
    public boolean a;
    public boolean c;
    public boolean d;
    public boolean e;
    public int g;
    public int i;
    public int s;
    public boolean o;
    public boolean n;
    public boolean h;
    public boolean m;
    public boolean j;
    public Location b;
    public boolean l;
    public List<String> q;
    public String p;
    public String k;
    public boolean r;

    public ll() {
    }

    /**
     * Delegates to the no-argument constructor; b_2.a() uses it to create an empty instance.
     */
    public ll(byte ignored) {
        this();
    }

    /**
     * Static setter for k; b_2 uses it to store the a_2 token.
     */
    public static void a(ll target, String k) {
        target.k = k;
    }

    public String E() {
        return k;
    }

    public boolean F() {
        return l;
    }

    public boolean G() {
        return m;
    }

    public boolean H() {
        return n;
    }

    public boolean I() {
        return o;
    }

    public boolean J() {
        return r;
    }

    public static void a(ll target, boolean r) {
        target.r = r;
    }

    public boolean K() {
        return a;
    }

    public Location L() {
        return b;
    }

    public boolean M() {
        return c;
    }

    public boolean N() {
        return d;
    }

    public boolean O() {
        return e;
    }

    public int P() {
        return f;
    }

    public int Q() {
        return g;
    }

    public int R() {
        return i;
    }

    public int S() {
        return s;
    }

    public boolean T() {
        return j;
    }

    public String a() {
        return on.b(p, "");
    }

    public List<String> b() {
        return q;
    }

    public void a(Location b) {
        this.b = b;
    }

    public void d(int s) {
        this.s = s;
    }

    public void a(int f) {
        this.f = f;
    }

    public void b(int g) {
        this.g = g;
    }

    public void c(int i) {
        this.i = i;
    }

    public void b(boolean m) {
        this.m = m;
    }

    public void c(boolean n) {
        this.n = n;
    }

    public void i(boolean h) {
        this.h = h;
    }

    public void d(boolean o) {
        this.o = o;
    }

    public void e(boolean a) {
        this.a = a;
    }

    public void f(boolean c) {
        this.c = c;
    }

    public void g(boolean d) {
        this.d = d;
    }

    public void h(boolean e) {
        this.e = e;
    }

    public void j(boolean j) {
        this.j = j;
    }

    public void a(boolean l) {
        this.l = l;
    }

    public void a(List<String> q) {
        this.q = q;
    }

    public void a(String p) {
        this.p = p;
    }

    /**
     * True only when the parent's check passes and bv.a returns false for the list from b().
     */
    @Override
    public boolean e() {
        return super.e() && !bv.a(b());
    }

    /**
     * Immutable argument set built from boxed, possibly null values; each on.a call pairs one
     * boxed argument with a literal, and the resulting fields are what equals, hashCode and b_2.a
     * read.
     */
    public static final class a_2 extends lg.a_2 {
        public final Location e;
        public final String a;
        public final boolean g;
        public final boolean h;
        public final boolean n;
        public final boolean f;
        public final int i;
        public final int j;
        public final int k;
        public final boolean l;
        public final boolean m;

        public a_2(String locationHost, String host, String apiKey, String token, Boolean locationEnabled,
                  Location location, Boolean lbsEnabled, Boolean gpsEnabled, Boolean passiveEnabled,
                  Integer gpsMinTime, Integer wifiCollectInterval, Integer lbsMinTime, Boolean wifiEnabled,
                  Boolean bluetoothEnabled) {
            // The first three arguments go to the parent; the token is kept in a and the location
            // in e exactly as given, so e may be null.
            super(locationHost, host, apiKey);
            this.a = token;
            this.f = on.a(locationEnabled, true);
            this.e = location;
            this.g = on.a(lbsEnabled, false);
            this.h = on.a(gpsEnabled, false);
            this.n = on.a(passiveEnabled, false);
            // Math.max puts a floor of 10 on i: a result of 5 from on.a becomes 10, while 30 stays
            // 30.
            this.i = Math.max(10, on.a(gpsMinTime, 10));
            this.j = on.a(wifiCollectInterval, 7);
            this.k = on.a(lbsMinTime, 90);
            this.l = on.a(wifiEnabled, false);
            this.m = on.a(bluetoothEnabled, true);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            // Parent fields are compared first, then the primitives, then the token, and the
            // Location last, one field at a time.
            if (!super.equals(o)) {
                return false;
            }

            ll.a_2 arguments = (ll.a_2) o;

            if (f != arguments.f) {
                return false;
            }
            if (g != arguments.g) {
                return false;
            }
            if (h != arguments.h) {
                return false;
            }
            if (i != arguments.i) {
                return false;
            }
            if (j != arguments.j) {
                return false;
            }
            if (k != arguments.k) {
                return false;
            }
            if (l != arguments.l) {
                return false;
            }
            if (m != arguments.m) {
                return false;
            }
            if (n != arguments.n) {
                return false;
            }
            if (a != null ? !a.equals(arguments.a) : arguments.a != null) {
                return false;
            }
            // The same reference, including both being null, makes the objects equal here because
            // every other field already matched; one null and one non-null then fails.
            if (e == arguments.e) {
                return true;
            }
            if (e == null || arguments.e == null) {
                return false;
            }

            // Double.compare and Float.compare treat NaN as equal to NaN and 0.0 as different from
            // -0.0, unlike ==.
            if (e.getTime() != arguments.e.getTime()) {
                return false;
            }
            // Elapsed realtime is compared only when bv.a(17) returns true, and the three accuracy
            // values only when bv.a(26) does; hashCode uses the same conditions, so equal objects
            // still hash alike.
            if (bv.a(17) &&
                e.getElapsedRealtimeNanos() != arguments.e.getElapsedRealtimeNanos()) {
                return false;
            }
            if (
                Double.compare(arguments.e.getLatitude(), e.getLatitude()) != 0) {
                return false;
            }
            if (Double
                    .compare(arguments.e.getLongitude(), e.getLongitude()) != 0) {
                return false;
            }
            if (Double
                    .compare(arguments.e.getAltitude(), e.getAltitude()) != 0) {
                return false;
            }
            if (Float.compare(arguments.e.getSpeed(),
                    e.getSpeed()) != 0) {
                return false;
            }
            if (Float.compare(arguments.e.getBearing(),
                    e.getBearing()) != 0) {
                return false;
            }
            if (Float.compare(arguments.e.getAccuracy(),
                    e.getAccuracy()) != 0) {
                return false;
            }
            if (bv.a(26)) {
                if (Float.compare(arguments.e.getVerticalAccuracyMeters(),
                        e.getVerticalAccuracyMeters()) != 0) {
                    return false;
                }
                if (Float.compare(arguments.e
                        .getSpeedAccuracyMetersPerSecond(),
                        e.getSpeedAccuracyMetersPerSecond()) != 0) {
                    return false;
                }
                if (Float.compare(arguments.e
                        .getBearingAccuracyDegrees(),
                        e.getBearingAccuracyDegrees()) != 0) {
                    return false;
                }
            }
            // Provider and extras are compared with equals, and null only matches null.
            if (e.getProvider() != null
                    ? !e.getProvider().equals(arguments.e.getProvider())
                    : arguments.e.getProvider() != null) {
                return false;
            }
            return e.getExtras() != null
                    ? e.getExtras().equals(arguments.e.getExtras())
                    : arguments.e.getExtras() == null;
        }

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier chain; the Location part is hashed into its own value
            // and added, so a null Location leaves only the multiplication by 31.
            int result = super.hashCode();
            result = 31 * result + (a != null ? a.hashCode() : 0);
            result = 31 * result;
            if (e != null) {
                // The location part is accumulated separately and then added to the result
                int locationHash = e.getProvider() != null ? e.getProvider().hashCode() : 0;
                locationHash = 31 * locationHash + (int) (e.getTime() ^ (e.getTime() >>> 32));
                if (bv.a(17)) {
                    locationHash = 31 * locationHash + (int) (e.getElapsedRealtimeNanos() ^
                            (e.getElapsedRealtimeNanos() >>> 32));
                }
                long temp = Double.doubleToLongBits(e.getLatitude());
                locationHash = 31 * locationHash + (int) (temp ^ (temp >>> 32));
                temp = Double.doubleToLongBits(e.getLongitude());
                locationHash = 31 * locationHash + (int) (temp ^ (temp >>> 32));
                temp = Double.doubleToLongBits(e.getAltitude());
                locationHash = 31 * locationHash + (int) (temp ^ (temp >>> 32));
                // A float equal to 0.0f hashes to 0, and so does -0.0f; equals tells them apart,
                // which is allowed because equal objects still get equal hashes.
                locationHash = 31 * locationHash + (e.getSpeed() != 0.0f ? Float.floatToIntBits(
                        e.getSpeed()) : 0);
                locationHash = 31 * locationHash + (e.getBearing() != 0.0f ? Float.floatToIntBits(
                        e.getBearing()) : 0);
                locationHash = 31 * locationHash + (e.getAccuracy() != 0.0f ? Float.floatToIntBits(
                        e.getAccuracy()) : 0);
                if (bv.a(26)) {
                    locationHash = 31 * locationHash + (e.getVerticalAccuracyMeters() != 0.0f
                            ? Float.floatToIntBits(e.getVerticalAccuracyMeters()) : 0);
                    locationHash = 31 * locationHash + (e.getSpeedAccuracyMetersPerSecond() != 0.0f ?
                            Float.floatToIntBits(e.getSpeedAccuracyMetersPerSecond()) : 0);
                    locationHash = 31 * locationHash + (e.getBearingAccuracyDegrees() != 0.0f
                            ? Float.floatToIntBits(e.getBearingAccuracyDegrees()) : 0);
                }
                locationHash = 31 * locationHash + (e.getExtras() != null ?
                        e.getExtras().hashCode() : 0);
                result += locationHash;
            }
            // Booleans add 1 or 0: with result r so far and f true, this step gives 31*r+1.
            result = 31 * result + (f ? 1 : 0);
            result = 31 * result + (g ? 1 : 0);
            result = 31 * result + (h ? 1 : 0);
            result = 31 * result + i;
            result = 31 * result + j;
            result = 31 * result + k;
            result = 31 * result + (l ? 1 : 0);
            result = 31 * result + (m ? 1 : 0);
            result = 31 * result + (n ? 1 : 0);
            return result;
        }
    }

    /**
     * Builds ll instances from lg.c_2 identifiers; the overriding methods only narrow types and
     * forward to the two a overloads, and the ab given to the constructor is kept in c and read on
     * every build.
     */
    public static class b_2 extends lj.a_2 {
        public final ab c;

        public b_2(ab component) {
            super(component.c(), component.b().b());
            this.c = component;
        }

        @Override
        public lj b(lg.c_2 args) {
            return a(args);
        }

        @Override
        public lg a(Object input) {
            // Unchecked cast: only the raw lg.c_2 type is checked at runtime, so an input of
            // another class throws ClassCastException, while a wrong type argument shows up only
            // when identifier.b is read as ll.a_2.
            return a((lg.c_2<ll.a_2>) input);
        }

        @Override
        public lg b() {
            return a();
        }

        @Override
        public lg c(lg.c_2 argsIdentifier) {
            return a(argsIdentifier);
        }

        public ll a() {
            return new ll((byte) 0);
        }

        public ll a(lg.c_2<ll.a_2> identifier) {
            // Starts from the parent's b result, which must be an ll or the cast throws.
            ll config = (ll) super.b(identifier);
            // The token goes into k; c.r() below goes into s.
            ll.a(config, identifier.b.a);
            ll.a(config, c.C());
            config.d(c.r());

            // The a_2 fields do not share letters with the ll fields they reach: f goes to a, e to
            // b, g to c, h to d, i to f, j to i, k to g, l to h, n to e and m to j.
            config.e(identifier.b.f);
            config.a(identifier.b.e);
            config.f(identifier.b.g);
            config.g(identifier.b.h);
            config.a(identifier.b.i);
            config.c(identifier.b.j);
            config.b(identifier.b.k);
            config.i(identifier.b.l);
            config.h(identifier.b.n);
            config.j(identifier.b.m);

            // Preferences are applied after the a_2 values, so any field they set replaces the
            // value copied above.
            a(config, identifier.a);
            return config;
        }

        /**
         * Runs b, then c, then sets one more value from preferences.m; a later setter on the same
         * field wins over an earlier one.
         */
        public void a(ll config,
                      mr preferences) {
            b(config, preferences);
            c(config, preferences);
            config.a(preferences.m);
        }

        /**
         * Copies the four values of preferences.o through a, b, c and d; which overloads run
         * depends on the types of those values.
         */
        public void c(ll config,
                      mr preferences) {
            config.a(preferences.o.a);
            config.b(preferences.o.b);
            config.c(preferences.o.c);
            config.d(preferences.o.d);
        }

        public void b(ll config,
                      mr preferences) {
            config.a(preferences.e);
        }
    }

}
