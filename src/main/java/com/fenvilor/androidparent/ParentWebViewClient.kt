/*
 * Serves the root page from the app's assets instead of the network. Only a request whose URL
 * equals ROOT_URL once trailing slashes are trimmed is answered here.
 */
package com.fenvilor.androidparent

import android.content.res.AssetManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Answers a request for the root URL with the patched root page; other requests go to the network.
 */
class ParentWebViewClient(private val opPrefs: FenviLorPrefs, private val assets: AssetManager) : WebViewClient() {

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // trimEnd drops every trailing slash, so ROOT_URL/ matches, while ROOT_URL/app.js does not
        // and goes to the platform default.
        if (request.url.toString().trimEnd('/') != ROOT_URL) return super.shouldInterceptRequest(view, request)
        return WebResourceResponse("text/html", "UTF-8", assets.loadRootHtml(opPrefs))
    }
}
