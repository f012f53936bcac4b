/*
 * Serves as a bridge that JavaScript in a WebView calls through its @JavascriptInterface methods
 * to read device attributes, query and start billing purchases, save state into prefs and manage
 * the FCM token. Results go back to the page as JavaScript source strings built here and passed to
 * evalJS. Plain methods return a random UUID at once and later call a window.FENVILOR callback
 * tagged with that ID. The Promise variants instead take the names of resolve and reject functions
 * and call those directly. Every billing call first checks getActivity and does nothing at all
 * when it is null, so the page then gets no callback.
 */
package com.fenvilor.androidparent

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface

import b1.s

import c1.r_2

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.facebook.appevents.AppEventsConstants
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.fenvilor.androidparent.billing.BillingClientWrapper
import com.fenvilor.androidparent.billing.BillingListener
import com.fenvilor.androidparent.billing.Sku
import com.fenvilor.androidparent.notifications.FcmTokenCache

import v1.a_2

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import y3.c_2
import y3.h_2

import java.lang.ref.WeakReference
import java.util.UUID

private const val TAG = "JSInterface"

class ParentJavascriptInterface(
    activity: Activity,
    private val tokenCache: FcmTokenCache,
    private val opPrefs: FenviLorPrefs,
    private val evalJS: (String) -> Unit
) : BillingListener, FcmTokenCache.Listener {

    /**
     * Holding the activity weakly means this bridge never keeps a finished activity alive; read it
     * only through getActivity.
     */
    private val activityRef = WeakReference(activity)

    private val gson = Gson()

    private val logger = c1.h_2(activity.applicationContext)
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(activity.applicationContext)

    /**
     * This is the FcmTokenCache.Listener override, and onFcmTokenFetched also calls it directly
     * when the fetched token equals the cached one.
     */
    override fun notifyFcmToken(token: String) {
        val js = "window.FENVILOR.onFcmToken('$token');"
        Log.d(TAG, js)
        evalJS(js)
    }

    @JavascriptInterface
    fun fcmTokenSubscribe() {
        Log.d(TAG, "fcmTokenSubscribe()")
        // A fetched token is handed to onFcmTokenFetched; a failure is only logged, and the page
        // gets no callback for it.
        c_2.g()
            .a()
            .addOnSuccessListener { onFcmTokenFetched(this, it) }
            .addOnFailureListener { Log.e(TAG, "fcmTokenSubscribe() failed", it) }
    }

    /**
     * Returns null when the reference has been cleared or the activity is finishing or destroyed,
     * so callers never start billing against a dying activity.
     */
    fun getActivity(): Activity? =
        activityRef
            .get()
            ?.let { if (it.isFinishing || it.isDestroyed) null else it }

    @JavascriptInterface
    fun getDeviceAttributes(): String {
        val deviceAttributes =
            DeviceAttributes(
                opPrefs.udid,
                Build.VERSION.INCREMENTAL)
        val json = gson.toJson(deviceAttributes)
        Log.d(TAG, "getDeviceAttributes() => $json")
        return json
    }

    @JavascriptInterface
    fun getPurchases(): String {
        val ref = UUID.randomUUID().toString()
        getActivity()?.let {
            BillingClientWrapper
                .queryPurchases(
                    it,
                    { purchases ->
                        this.sendPurchasesReceived(ref, BillingResponseCode.OK, purchases.toSet())
                    },
                    { responseCode ->
                        this.sendPurchasesReceived(ref, responseCode, emptySet())
                    }
                )
        }
        return ref
    }

    @JavascriptInterface
    fun getPurchasesPromise(resolve: String, reject: String) {
        Log.d(TAG, "getPurchasesPromise($resolve, $reject)")
        getActivity()?.let {
            BillingClientWrapper
                .queryPurchases(
                    it,
                    { purchases ->
                        val json = gson.toJson(purchases)
                        evalJS("$resolve($json)")
                    },
                    { responseCode ->
                        evalJS("$reject($responseCode)")
                    }
                )
        }
    }

    /**
     * This overload and the next take the account ID from the pref key "account.accountId" instead
     * of from the caller.
     */
    @JavascriptInterface
    fun purchaseSku(oldSku: String?, newSku: String): String =
        purchaseSku(oldSku, newSku, opPrefs.getPref("account.accountId"))

    @JavascriptInterface
    fun purchaseSkuPromise(oldSku: String?, newSku: String, resolve: String, reject: String) =
        purchaseSkuPromise(oldSku, newSku, opPrefs.getPref("account.accountId"), resolve, reject)

    @JavascriptInterface
    fun purchaseSku(oldSku: String?, newSku: String, accountId: String?): String {
        Log.d(TAG, "purchaseSku($oldSku, $newSku)")
        val ref = UUID.randomUUID().toString()
        getActivity()
            ?.let {
                val params = Bundle().apply {
                    putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, newSku)
                    putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD")
                    putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, SKU_NAMES[newSku])
                }
                SKU_PRICES[newSku]?.let { value ->
                    logger.a.d(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, value, params)
                }
                BillingClientWrapper.purchaseSku(
                        it,
                        oldSku,
                        newSku,
                        accountId,
                        { sku ->
                            this.sendPurchaseResult(ref, BillingResponseCode.OK, sku)
                        },
                        { responseCode ->
                            this.sendPurchaseResult(ref, responseCode, null)
                        }
                    )
            }
        return ref
    }

    @JavascriptInterface
    fun purchaseSkuPromise(
        oldSku: String?,
        newSku: String,
        accountId: String?,
        resolve: String,
        reject: String
    ) {
        // Unlike purchaseSku, this variant logs no checkout event. On success resolve gets the Sku
        // as JSON.
        Log.d(TAG, "purchaseSkuPromise($oldSku, $newSku, $resolve, $reject)")
        getActivity()?.let {
            BillingClientWrapper.purchaseSku(
                    it,
                    oldSku,
                    newSku,
                    accountId,
                    { sku ->
                        val json = gson.toJson(sku)
                        evalJS("$resolve($json)")
                    },
                    { responseCode ->
                        evalJS("$reject($responseCode)")
                    }
                )
        }
    }

    /**
     * The subscribe event is logged only when the code is OK, the sku is non-null and it has a
     * price. The page is called back in every case, and a null sku serializes through Gson as the
     * literal null.
     */
    fun sendPurchaseResult(requestId: String, responseCode: Int, sku: Sku?) {
        if (sku != null && responseCode == BillingResponseCode.OK) {
            val params = Bundle().apply {
                putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, sku.sku)
                putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, sku.orderId)
                putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, SKU_NAMES[sku.sku])
                putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD")
            }
            SKU_PRICES[sku.sku]?.let { value ->
                logger.a.d(AppEventsConstants.EVENT_NAME_SUBSCRIBE, value, params)
            }
        }
        val js = "window.FENVILOR.onPurchaseResult('$requestId', $responseCode, ${gson.toJson(sku)});"
        Log.d(TAG, js)
        evalJS(js)
    }

    /**
     * Purchases reach the page as a JSON array, in the same call shape as onPurchaseResult.
     */
    fun sendPurchasesReceived(requestId: String, responseCode: Int, purchases: Set<Sku>) {
        val js = "window.FENVILOR.onPurchasesReceived('$requestId', $responseCode, ${gson.toJson(purchases)});"
        Log.d(TAG, js)
        evalJS(js)
    }

    @JavascriptInterface
    fun logout() {
        Log.d(TAG, "logout()")

        // launch without a dispatcher runs on Dispatchers.Default, off the bridge thread.
        // Tasks.call only submits its work and does not wait for it, so updateToken(null) runs
        // without waiting for that task to finish.
        GlobalScope.launch {
            val instance = c_2.g()
            Tasks.call(instance.h, s(instance, 1))
            tokenCache.updateToken(null)
        }
    }


    @JavascriptInterface
    fun onStateChange(key: String, value: String?) {
        Log.d(TAG, "onStateChange($key, $value)")
        when (key) {
            "account" -> {
                opPrefs.setPref("account", value)
                // This read comes after setPref so that the analytics user ID and the email
                // reflect the account just stored.
                val accountId = opPrefs.getPref("account.accountId")
                firebaseAnalytics.setUserId(accountId)
                val email = opPrefs.getPref("account.email")
                // The email, when present, goes under "em" in the bundle. Any Throwable from r_2.d
                // is caught and passed to a_2.a instead of reaching the JavaScript caller.
                if (!a_2.b(r_2::class.java)) {
                    try {
                        val parameters = Bundle()
                        if (email != null) {
                            parameters.putString("em", email)
                        }
                        r_2.d(parameters)
                    } catch (e: Throwable) {
                        a_2.a(e, r_2::class.java)

                    }
                }
            }
            "user" -> {
                opPrefs.setPref("user", value)
            }
            "apps" -> {
                opPrefs.setPref("apps", value)
            }
            "appMisc" -> {
                opPrefs.setPref("appMisc", value)
            }
            "settings" -> {
                opPrefs.setPref("settings", value)
            }
            "purchase" -> {
                opPrefs.setPref("purchase", value)
            }
            "geoUI" -> {
                opPrefs.setPref("geoUI", value)
            }
            "galleryUI" -> {
                opPrefs.setPref("galleryUI", value)

                // the gallery state is stored as geoUI as well
                opPrefs.setPref("geoUI", value)
            }
        }
    }

    companion object {

        const val NAME = "Android"

        /**
         * SKU_NAMES and SKU_PRICES share the same product IDs. The prices are the USD values
         * attached to analytics events, matching the "USD" currency parameter.
         */
        private val SKU_NAMES =
            mapOf(
                "com.fenvilor.iap.google.prem02.1" to "Plus",
                "com.fenvilor.iap.google.prem04.1" to "Premium",
                "com.fenvilor.iap.google.prem04_annual.1" to "Premium (Annual)",
                "com.fenvilor.iap.google.prem05.1" to "Premium+",
                "com.fenvilor.iap.google.prem05_annual.1" to "Premium+ (Annual)")

        private val SKU_PRICES =
            mapOf(
                "com.fenvilor.iap.google.prem02.1" to 1.99,
                "com.fenvilor.iap.google.prem04.1" to 6.99,
                "com.fenvilor.iap.google.prem04_annual.1" to 69.99,
                "com.fenvilor.iap.google.prem05.1" to 9.99,
                "com.fenvilor.iap.google.prem05_annual.1" to 99.99)

        private val interfaceMethods =
            listOf(
                "acknowledgePurchasesPromise",
                "fcmTokenSubscribe",
                "getDeviceAttributes",
                "getPurchases",
                "getPurchasesPromise",
                "logout",
                "onStateChange",
                "purchaseSku",
                "purchaseSkuPromise")

        fun getInterfaceMethods(): List<String> = this.interfaceMethods

        /**
         * If the fetched token differs from the cached one, the cache is updated. If they are
         * equal the cache is left alone and the page is told the token directly, so it hears the
         * token either way.
         */
        fun onFcmTokenFetched(parent: ParentJavascriptInterface, it: h_2) {
            if (parent.tokenCache.getToken() != it.a()) parent.tokenCache.updateToken(it.a())
            else parent.notifyFcmToken(it.a())
        }
    }

    @JavascriptInterface
    fun acknowledgePurchasesPromise(purchaseToken: String, resolve: String, reject: String) {
        Log.d(TAG, "acknowledgePurchasesPromise($resolve, $reject)")
        getActivity()?.let { activity ->
            BillingClientWrapper.acknowledgePurchase(
                activity,
                purchaseToken,
                {
                    evalJS("$resolve()")
                },
                { responseCode ->
                    evalJS("$reject($responseCode)")
                }
            )
        }
    }


}
