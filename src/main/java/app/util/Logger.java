/*
 * Two logging helpers: one appends a timestamped line to the app-private file "logs", the other
 * writes an error entry to Logcat under a tag prefixed with "TEST ".
 */
package app.util;

import android.content.Context;
import android.util.Log;

import app.security.SecurityUtils;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Logger {

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public static void writeLog(final Context context, final String tag, final String message) {
        try {
            // MODE_APPEND keeps earlier entries; each entry reads "[date] tag: message" followed
            // by a newline, with the date in Date.toString form.
            final FileOutputStream os = context.openFileOutput("logs", Context.MODE_PRIVATE|Context.MODE_APPEND);
            os.write((
                    "[" + Calendar.getInstance().getTime() + "] "
            ).getBytes());
            os.write((
                    tag + ": "
            ).getBytes());
            os.write((
                    message + "\n"
            ).getBytes());
            os.close();
        } catch (Exception e) {
            // Any error is only printed, so writeLog never throws to its caller.
            e.printStackTrace();
        }
    }

    public static void logError(final String tag, final String function) {
        // A null function is logged as an empty string.
        Log.e(SecurityUtils.concat("TEST ", tag), function == null ? "" : function);
    }
}
