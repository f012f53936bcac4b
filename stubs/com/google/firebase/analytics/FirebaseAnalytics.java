package com.google.firebase.analytics;

import android.content.Context;

/** Stand-in for Firebase Analytics: one instance that keeps the user id it is given. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    public volatile String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserId(String id) {
        // Only stored; Firebase Analytics sends it with events.
        userId = id;
    }
}
