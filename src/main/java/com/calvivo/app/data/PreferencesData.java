/*
 * Wraps one private SharedPreferences file, reached through App.instance, so nothing here works
 * before the Application's onCreate. Each getter returns null when its key was never written. Each
 * setter uses apply, which updates memory at once and writes to disk in the background. The
 * profile id and unread count are both taken from a BaseResponse's id field.
 */
package com.calvivo.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvivo.app.App;
import com.google.android.gms.maps.model.LatLng;

/**
 * What the app keeps between starts: the signed-in profile (its id is null when signed out), the
 * FCM token, the last unread message count and the last known position.
 */
public class PreferencesData {

    /**
     * These strings are the stored keys; changing one makes values saved under the old key
     * unreadable.
     */
    private static final String PROFILE_ID = "profile_id";
    private static final String PROFILE_NAME = "profile_name";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String LAST_MESSAGE_COUNT = "last_message_count";
    private static final String LAST_LATITUDE = "last_latitude";
    private static final String LAST_LONGITUDE = "last_longitude";

    private static SharedPreferences preferences() {
        return App.instance.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static String getProfileId() {
        return preferences().getString(PROFILE_ID, null);
    }

    public static void setProfileId(BaseResponse response) {
        preferences().edit().putString(PROFILE_ID, response.getId()).apply();
    }

    public static String getProfileName() {
        return preferences().getString(PROFILE_NAME, null);
    }

    public static void setProfileName(String name) {
        preferences().edit().putString(PROFILE_NAME, name).apply();
    }

    public static String getFCMToken() {
        return preferences().getString(FCM_TOKEN, null);
    }

    public static void setFCMToken(String token) {
        preferences().edit().putString(FCM_TOKEN, token).apply();
    }

    public static void setLastMessageCount(BaseResponse response) {
        preferences().edit().putString(LAST_MESSAGE_COUNT, response.getId()).apply();
    }

    public static LatLng getLastPosition() {
        SharedPreferences preferences = preferences();
        // setLastPosition always writes both keys in one apply, so checking latitude alone is
        // enough to know a position exists.
        if (!preferences.contains(LAST_LATITUDE)) {
            return null;
        }
        // Each coordinate is stored as the raw bits of its double, because SharedPreferences has
        // no double type and a float would lose precision.
        return new LatLng(Double.longBitsToDouble(preferences.getLong(LAST_LATITUDE, 0)),
                Double.longBitsToDouble(preferences.getLong(LAST_LONGITUDE, 0)));
    }

    public static void setLastPosition(LatLng position) {
        preferences().edit()
                .putLong(LAST_LATITUDE, Double.doubleToLongBits(position.latitude))
                .putLong(LAST_LONGITUDE, Double.doubleToLongBits(position.longitude))
                .apply();
    }

    /** Signs out: forgets the profile and its unread count. */
    public static void resetProfile() {
        // The FCM token and the last position survive sign-out.
        preferences().edit()
                .remove(PROFILE_ID)
                .remove(PROFILE_NAME)
                .remove(LAST_MESSAGE_COUNT)
                .apply();
    }
}
