/*
 * Supplies the pieces of a signed request: the stored profile id, fetched after a flag is posted
 * on the event bus, and an MD5 signature of a value joined with a salt. The four id methods and
 * the two sign names all end in these two bodies, so a change to currentUserId or sign reaches
 * every caller.
 */
package app.security;

import app.events.RxEventBus;
import app.util.AppHelper;

import com.calvivo.app.data.PreferencesData;

/**
 * The request helpers: the own id for a request, its signature, and text joins.
 */
public class SecurityUtils {

    /** Shares flag under event (100 shows the progress bar) and returns the profile id. */
    public static String currentUserId(boolean flag, RxEventBus bus, int event) {
        // The bus post always happens before the id is read, even when no profile is stored and
        // null is returned.
        bus.share(event, flag);
        return PreferencesData.getProfileId();
    }

    /** The request signature: md5 of the value followed by the salt. */
    public static String sign(String value, String salt) {
        return AppHelper.md5(value + salt);
    }

    /** currentUserId under the names its callers use. */
    public static String generateCode(boolean flag, RxEventBus bus, int event) {
        return currentUserId(flag, bus, event);
    }

    public static String generateToken(boolean flag, RxEventBus bus, int event) {
        return currentUserId(flag, bus, event);
    }

    public static String beginRequest(boolean flag, RxEventBus bus, int event) {
        return currentUserId(flag, bus, event);
    }

    public static String startRequest(boolean flag, RxEventBus bus, int event) {
        return currentUserId(flag, bus, event);
    }

    /** sign under the names its callers use. */
    public static String signWithKey(String value, String salt) {
        return sign(value, salt);
    }

    public static String getHashPassword(String value, String salt) {
        return sign(value, salt);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
