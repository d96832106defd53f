/*
 * Publishes the running Application as the static instance and context, and reads the locale's
 * country once at startup. Code that reads these before onCreate sees null, and later locale
 * changes are not picked up.
 */
package com.calvivo.app;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

public class App extends Application {

    public static App instance;
    public static Context context;
    /** The device's country (ISO code, e.g. "US"), as its locale sets it. */
    public static String countryCode;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        countryCode = Locale.getDefault().getCountry();
    }
}
