package com.fenvilor.androidparent

import android.app.Application

import com.google.firebase.crashlytics.FirebaseCrashlytics

class PWApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }
}
