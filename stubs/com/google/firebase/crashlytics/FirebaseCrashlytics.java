package com.google.firebase.crashlytics;

/** Stand-in for Firebase Crashlytics: one instance that keeps whether collection is on. */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    public volatile boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Kept in memory only; Crashlytics persists it.
        collectionEnabled = enabled;
    }
}
