/*
 * Has no assertions. It starts the activity with frames paused and polls the main looper until a
 * page is loaded. It then prints the page's base URL and the injected script.
 */
package com.fenvilor.androidparent

import android.os.Looper
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The app's start under Robolectric (`mvn -q test -Dtest=StartApp`; plain `mvn test` skips it):
 * PWApplication, then MainActivity, until the page is loaded.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // The loading animation loops until progress 100, which no page reports here: frames wait
        // for the clock (idleFor) instead of advancing it, so that idling ends.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.webView))
        // There is no deadline, so if the activity never loads a page this loop runs forever.
        while (webView.lastLoadDataWithBaseURL == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        val page = webView.lastLoadDataWithBaseURL
        println("Base URL: ${page.baseUrl}")
        // Prints from the script marker up to the head close. substring throws if either marker is
        // missing, because indexOf then gives -1.
        println("Injected script:\n" + page.data.substring(page.data.indexOf("<script>(function(w)"), page.data.indexOf("</head>")))
    }
}
