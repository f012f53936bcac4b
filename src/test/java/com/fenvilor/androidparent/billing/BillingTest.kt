/*
 * Each test builds a new MainActivity in setUp and reaches billing only through the page's
 * JavaScript object, reading answers from the scripts the WebView evaluates. Promise calls name
 * resolve and reject callbacks, and page collects their answers. Reference calls return an id that
 * later window.FENVILOR callbacks echo, and answer waits for those. setPaying and clearPurchases
 * reset static BillingClient state, so setUp calls them first.
 */
package com.fenvilor.androidparent.billing

import android.os.Looper
import android.webkit.WebView
import c1.h_2
import com.android.billingclient.api.BillingClient
import com.fenvilor.androidparent.MainActivity
import com.fenvilor.androidparent.ParentJavascriptInterface
import com.fenvilor.androidparent.R
import com.facebook.appevents.AppEventsConstants
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowWebView

/**
 * PLUS is the product upgraded from, and PREMIUM is the one upgraded to.
 */
private const val PLUS = "com.fenvilor.iap.google.prem02.1"
private const val PREMIUM = "com.fenvilor.iap.google.prem04.1"

/**
 * The page's billing calls through the "Android" object MainActivity registers, against the billing
 * stand-in, which answers unpaid unless a test sets it paying.
 */
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private lateinit var webView: ShadowWebView
    private lateinit var android: ParentJavascriptInterface
    /**
     * Numbers each call's callback names. JUnit makes a new instance per test, so the first call
     * in a test is ok1/no1, and bought followed by an acknowledge gives ok2.
     */
    private var calls = 0

    @Before
    fun setUp() {
        BillingClient.setPaying(false)
        BillingClient.clearPurchases()
        // Frames wait for the clock, or the looping loading animation never lets the looper idle;
        // one frame then attaches the window, so scripts posted to the WebView run.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay())
        webView = shadowOf(activity.findViewById<WebView>(R.id.webView))
        android = webView.getJavascriptInterface("Android") as ParentJavascriptInterface
    }

    /**
     * Calls [job] with fresh callback names and returns every script the WebView evaluated for
     * them, e.g. ["ok3([])"]; runs the main looper task by task until 300 ms pass with no answer.
     */
    private fun page(job: ParentJavascriptInterface.(resolve: String, reject: String) -> Unit): List<String> {
        val n = ++calls
        android.job("ok$n", "no$n")
        val looper = shadowOf(Looper.getMainLooper())
        val answers = mutableListOf<String>()
        var last = webView.lastEvaluatedJavascript
        val deadline = System.currentTimeMillis() + 10_000
        var quietUntil = Long.MAX_VALUE
        // The loop runs until the 10 s deadline if nothing answers, giving an empty list, or until
        // 300 ms after the latest answer. quietUntil stays at Long.MAX_VALUE until the first
        // answer arrives.
        while (System.currentTimeMillis() < minOf(deadline, quietUntil)) {
            // Running one task at a time means each evaluation is checked before a later one
            // replaces lastEvaluatedJavascript.
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
            val js = webView.lastEvaluatedJavascript
            // Each evaluation is a new String, so identity tells a repeated answer from the last one.
            if (js !== last && (js.startsWith("ok$n(") || js.startsWith("no$n("))) {
                answers += js
                quietUntil = System.currentTimeMillis() + 300
            }
            last = js
        }
        return answers
    }

    /**
     * Strips the callback name and one closing parenthesis, so ok3([]) gives [] and no1(8) gives
     * 8, then parses the rest with Gson.
     */
    private inline fun <reified T> payload(answer: String): T =
        Gson().fromJson(answer.substringAfter('(').removeSuffix(")"), T::class.java)

    /**
     * single() fails the test if the listing answers zero times or more than once.
     */
    private fun list() = payload<Array<Sku>>(page { ok, no -> getPurchasesPromise(ok, no) }.single()).toList()

    private fun buy(oldSku: String?, newSku: String) = page { ok, no -> purchaseSkuPromise(oldSku, newSku, ok, no) }

    /**
     * Switches to paying first, since unpaid buys are rejected, and parses the one resolve answer.
     */
    private fun bought(sku: String): Sku {
        BillingClient.setPaying(true)
        return payload(buy(null, sku).single())
    }

    /** Runs the main looper until the WebView's last script starts with [prefix], and returns it. */
    private fun answer(prefix: String): String {
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 10_000
        // The null check covers a WebView that has evaluated nothing yet.
        while (webView.lastEvaluatedJavascript?.startsWith(prefix) != true) {
            assertTrue("no $prefix", System.currentTimeMillis() < deadline)
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        }
        return webView.lastEvaluatedJavascript
    }

    @Test
    fun listingByReferenceAnswersOnPurchasesReceived() {
        val ref = android.getPurchases()
        assertEquals("window.FENVILOR.onPurchasesReceived('$ref', 0, []);", answer("window.FENVILOR.onPurchasesReceived('$ref'"))
    }

    @Test
    fun buyingByReferenceAnswersOnPurchaseResultAndLogsCheckoutAndSubscribe() {
        BillingClient.setPaying(true)
        // Cleared so the comparison sees only the entries this purchase adds.
        h_2.logged.clear()
        val ref = android.purchaseSku(null, PLUS)
        assertTrue(answer("window.FENVILOR.onPurchaseResult('$ref', 0, ").contains("\"sku\":\"$PLUS\""))
        val events = h_2.logged.map { it.getString("_eventName") to it.getString(AppEventsConstants.EVENT_PARAM_CONTENT_ID) }
        // Order matters: checkout is logged before subscribe, both for the bought sku.
        assertEquals(listOf(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT to PLUS, AppEventsConstants.EVENT_NAME_SUBSCRIBE to PLUS), events)
    }

    // Listing subscriptions

    @Test
    fun listingUnpaidIsEmpty() {
        assertEquals(emptyList<Sku>(), list())
    }

    @Test
    fun listingShowsAPaidPurchase() {
        val token = bought(PLUS).purchaseToken
        assertEquals(listOf(PLUS to token), list().map { it.sku to it.purchaseToken })
    }

    // Buying or upgrading

    @Test
    fun buyingUnpaidIsRejectedAsUserCanceled() {
        // Expects one rejection carrying 1, the code the test name ties to a user cancel.
        assertEquals(listOf("no1(1)"), buy(null, PLUS))
    }

    @Test
    fun buyingPaidResolvesWithTheSavedAccountId() {
        android.onStateChange("account", "{accountId: 'acc-1', email: 'a@b.c'}")
        val sku = bought(PREMIUM)
        // The accountId comes from the account saved as page state, and a new purchase is neither
        // acknowledged nor cancelled.
        assertEquals(listOf(PREMIUM, "acc-1", false, false), listOf(sku.sku, sku.accountId, sku.isAcknowledged, sku.isCancelled))
    }

    @Test
    fun upgradingAnOwnedProductReplacesIt() {
        bought(PLUS)
        // Passing the owned sku as old replaces it, so the listing then holds PREMIUM alone.
        val sku = payload<Sku>(buy(PLUS, PREMIUM).single())
        assertEquals(PREMIUM, sku.sku)
        assertEquals(listOf(PREMIUM), list().map { it.sku })
    }

    @Test
    fun upgradingAProductNotOwnedIsRejectedAsItemNotOwned() {
        BillingClient.setPaying(true)
        assertEquals(listOf("no1(8)"), buy(PLUS, PREMIUM))
    }

    @Test
    fun buyingAnUnknownProductIsRejectedOnceWithError() {
        BillingClient.setPaying(true)
        // page collects every answer, so a second rejection would show up as a second entry.
        assertEquals(listOf("no1(6)"), buy(null, "com.fenvilor.iap.google.unknown"))
    }

    // Acknowledging

    @Test
    fun acknowledgingAnOwnedPurchaseMarksIt() {
        val token = bought(PLUS).purchaseToken
        assertEquals(listOf("ok2()"), page { ok, no -> acknowledgePurchasesPromise(token, ok, no) })
        assertTrue(list().single().isAcknowledged)
    }

    @Test
    fun acknowledgingAnAcknowledgedPurchaseResolves() {
        val token = bought(PLUS).purchaseToken
        page { ok, no -> acknowledgePurchasesPromise(token, ok, no) }
        // A second acknowledgement of the same token still resolves, here on call 3.
        assertEquals(listOf("ok3()"), page { ok, no -> acknowledgePurchasesPromise(token, ok, no) })
    }
}
