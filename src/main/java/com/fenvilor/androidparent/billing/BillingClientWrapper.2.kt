package com.fenvilor.androidparent.billing

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private const val TAG = "BillingClientWrapper"

private val OkBillingResult =
    BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).setDebugMessage(
        ""
    ).build()

fun getOkBillingResult() = OkBillingResult

suspend fun acknowledge(billingClient: BillingClient, purchase: Purchase): Wrapper<Unit> {
    // Skips the service call and reports OK, so acknowledging twice returns success.
    if (purchase.isAcknowledged) {
        Log.v(TAG, ":acknowledge(${purchase}) -> already acknowledged ")
        return Wrapper(getOkBillingResult())
    }
    // A null token throws IllegalArgumentException before any service call.
    val token = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
    val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
    return Wrapper(suspendCoroutine { cont ->
        billingClient.acknowledgePurchase(params) {
            Log.v(TAG, ":acknowledge(${purchase}) -> ${it} ")
            cont.resume(it)
        }
    })
}

fun closeConnection(billingClient: BillingClient) {
    Log.v(TAG, "closing billing client connection")
    billingClient.endConnection()
}

suspend fun connect(billingClient: BillingClient): Wrapper<Unit> {
    // An already ready client is reused instead of starting a second connection.
    if (billingClient.isReady) return Wrapper(getOkBillingResult())
    return suspendCoroutine<Wrapper<Unit>> { continuation ->
        // The continuation is resumed only for the first setup callback.
        var resumed = false
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.v(TAG, "Billing client connection closed")
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.v(TAG, ":onBillingSetupFinished(${formatBillingResult(billingResult)})")
                // A repeat setup callback returns here, since resuming the same continuation twice
                // throws IllegalStateException.
                if (resumed) return
                resumed = true
                // Setup succeeding is not enough: without subscription support the caller gets
                // that feature check's result instead.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val subsResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                    if (subsResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        continuation.resume(Wrapper(billingResult))
                    } else {
                        Log.e(TAG, "Subscriptions not supported: $subsResult")
                        continuation.resume(Wrapper(subsResult))
                    }
                } else {
                    continuation.resume(Wrapper(billingResult))
                }
            }
        })
    }
}

fun formatBillingResult(billingResult: BillingResult): String {
    return "[${billingResult.responseCode}, ${billingResult.debugMessage}]"
}

suspend fun getPurchase(billingClient: BillingClient, sku: String): Purchase? {
    val purchaseHistory = queryPurchases(billingClient)
    // Takes the first purchase whose product list holds the SKU.
    val purchase = purchaseHistory.firstOrNull { it.products.contains(sku) } ?: return null
    return purchase
}

suspend fun queryPurchases(billingClient: BillingClient): List<Purchase> {
    return suspendCoroutine { cont ->
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        billingClient.queryPurchasesAsync(params) { responseCode, skus ->
            if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                cont.resume(skus)
            } else {
                // A failed query looks the same as no purchases, so getPurchase then returns null.
                cont.resume(emptyList())
            }
        }
    }
}
