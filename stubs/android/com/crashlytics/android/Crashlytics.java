/*
 * Stand-in for Crashlytics (com.crashlytics.android), a crash-reporting service that is not
 * served here: it writes what the app logs to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
