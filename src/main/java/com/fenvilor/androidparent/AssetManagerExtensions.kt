/*
 * Reads the bundled index.html from assets on the IO dispatcher and injects a script just before
 * its closing head tag. The script binds each name from
 * ParentJavascriptInterface.getInterfaceMethods onto w.FENVILOR from the Android object, then
 * fills w.FENVILOR.initialState with whichever of the listed prefs exist. loadRootHtml blocks its
 * caller on the async load and returns the patched page as UTF-8 bytes.
 */
package com.fenvilor.androidparent

import android.content.res.AssetManager
import android.util.Log
import java.io.ByteArrayInputStream
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

private const val ROOT_HTML = "index.html"


/**
 * Launched in GlobalScope, so the read is tied to no lifecycle; a failure to open the asset
 * surfaces when the Deferred is awaited.
 */
fun AssetManager.loadRootHtmlAsync(opPrefs: FenviLorPrefs): Deferred<String> = GlobalScope.async(Dispatchers.IO) {
    val inputStream = open(ROOT_HTML)

    inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
        val htmlContent = reader.readText()
        patchContent(opPrefs, htmlContent)
    }

}


/**
 * runBlocking holds the calling thread until the IO read and the patch finish.
 */
fun AssetManager.loadRootHtml(opPrefs: FenviLorPrefs): ByteArrayInputStream = runBlocking {
    val htmlContent = loadRootHtmlAsync(opPrefs).await()
    ByteArrayInputStream(htmlContent.toByteArray(Charsets.UTF_8))
}


/**
 * The html must contain "</head>"; otherwise indexOf returns -1 and StringBuilder.insert throws.
 */
fun patchContent(prefs: FenviLorPrefs, html: String) : String {
    //create javascript to inject into HEAD
    var jsString = "<script>(function(w) {\n\t"

    //Receiving object functions
    val iFaceMethodsForBrowser = ParentJavascriptInterface.getInterfaceMethods().joinToString("\n") { "w.FENVILOR.${it} = Android.${it}.bind(Android);" }
    // Opens the initialState literal; each pref below that exists is appended in this fixed order
    // and absent ones are left out entirely.
    jsString = "$jsString$iFaceMethodsForBrowser\n\tw.FENVILOR.initialState = {\n"

    //properties required for initialization (try not to have too many of these)
    if(prefs.hasPref("account"))
        jsString = "$jsString${prefs.formatJsProperty("account")}"
    if(prefs.hasPref("appMisc"))
        jsString = "$jsString${prefs.formatJsProperty("appMisc")}"
    if(prefs.hasPref("apps"))
        jsString = "$jsString${prefs.formatJsProperty("apps")}"
    if(prefs.hasPref("galleryUI"))
        jsString = "$jsString${prefs.formatJsProperty("galleryUI")}"
    if(prefs.hasPref("geoUI"))
        jsString = "$jsString${prefs.formatJsProperty("geoUI")}"
    if(prefs.hasPref("purchase"))
        jsString = "$jsString${prefs.formatJsProperty("purchase")}"
    if(prefs.hasPref("settings"))
        jsString = "$jsString${prefs.formatJsProperty("settings")}"
    if(prefs.hasPref("user"))
        jsString = "$jsString${prefs.formatJsProperty("user")}"

    jsString = "$jsString};\n}(window));</script>"


    Log.d("JSInsert", jsString)

    val headEnd = html.indexOf("</head>")

    val stringBuilder = StringBuilder(html)
    stringBuilder.insert(headEnd, jsString)

    return stringBuilder.toString()
}
