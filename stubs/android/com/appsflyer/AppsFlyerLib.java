/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (com.appsflyer), an ad-attribution service that is
 * not served here: it writes the events the app tracks, with the customer id, to the Android log.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib instance;

    private String customerUserId;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "customer user id: " + id);
    }

    /**
     * The context is unused here, unlike the SDK, which sends each event to its servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " of " + customerUserId + ": " + eventValues);
    }
}
