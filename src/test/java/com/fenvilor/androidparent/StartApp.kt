package com.fenvilor.androidparent

import android.os.Looper
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * The app's start under Robolectric (`mvn -q test -Dtest=StartApp`; plain `mvn test` skips it):
 * PWApplication, then MainActivity, until the page is loaded.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // The loading animation loops until the page reports progress 100, which no page does
        // here: frames wait for the clock instead of advancing it.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.webView))
        while (webView.lastLoadDataWithBaseURL == null) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val page = webView.lastLoadDataWithBaseURL
        println("Base URL: ${page.baseUrl}")
        println("Injected script:\n" + page.data.substring(page.data.indexOf("<script>(function(w)"), page.data.indexOf("</head>")))
    }
}
