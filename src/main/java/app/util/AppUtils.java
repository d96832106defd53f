/*
 * Adds two validation aliases on top of AppHelper's statics, each forwarding unchanged to the
 * matching AppHelper check.
 */
package app.util;

/**
 * AppHelper under the name some screens call it by, with the members they name differently.
 */
public class AppUtils extends AppHelper {

    public static boolean isValidPhoneNumber(String text) {
        return isValidPhone(text);
    }

    public static boolean isValidateEmail(String text) {
        return isValidEmail(text);
    }
}
