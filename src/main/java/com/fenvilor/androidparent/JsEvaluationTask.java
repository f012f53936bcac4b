/*
 * Runnable that runs a stored JavaScript string in the activity's WebView and does nothing when
 * MainActivity.getWebView returns null; the result callback is null, so any returned value is
 * dropped.
 */
package com.fenvilor.androidparent;

import android.webkit.WebView;

public final class JsEvaluationTask implements Runnable {
    public final String script;
    public final MainActivity activity;

    public JsEvaluationTask(MainActivity activity, String script) {
        this.activity = activity;
        this.script = script;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WebView webView = MainActivity.getWebView(this.activity);
        if (webView != null) {
            webView.evaluateJavascript(this.script, null);
        }
    }
}
