package app.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class AppHelper {

    /** The lowercase hex MD5 of the text's UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isValidPhone(String text) {
        return !TextUtils.isEmpty(text) && Patterns.PHONE.matcher(text).matches();
    }

    /** A four-digit confirmation code that stays the same for the same text. */
    public static int hashToCode(String text) {
        return 1000 + (int) (Long.parseLong(md5(text).substring(0, 8), 16) % 9000);
    }

    /** A random four-digit confirmation code. */
    public static int generateRandomCode() {
        return 1000 + new Random().nextInt(9000);
    }

    // shell

    /** Asks the user to exempt the app from battery optimization, unless it already is. */
    public static void requestIgnoreBatteryOptimization(android.app.Activity activity) {
        if (android.os.Build.VERSION.SDK_INT < 23) return;
        android.os.PowerManager power = (android.os.PowerManager) activity.getSystemService(android.content.Context.POWER_SERVICE);
        if (power == null || power.isIgnoringBatteryOptimizations(activity.getPackageName())) return;
        activity.startActivity(new android.content.Intent(
                android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                android.net.Uri.parse("package:" + activity.getPackageName())));
    }
}
