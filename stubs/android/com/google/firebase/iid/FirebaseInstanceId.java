/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), which needs Google Play
 * services: hands this app install's push token, made once and kept.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            // Made at once; Firebase's getToken may give null at first.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
