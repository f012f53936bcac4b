/*
 * Turns on Crashlytics crash collection when the process starts and, only when the LOG_TO_FILE
 * build flag is set, starts logcat capture on an IO coroutine so that onCreate does not wait for
 * it.
 */
package com.fenvilor.androidparent

import android.app.Application

import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PWApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        if (BuildConfig.LOG_TO_FILE) {
            // startLogging blocks while it reads logcat's stderr.
            GlobalScope.launch(Dispatchers.IO) { LogcatLogger.startLogging(LogcatLogger.sInstance, this@PWApplication) }
        }
    }
}
