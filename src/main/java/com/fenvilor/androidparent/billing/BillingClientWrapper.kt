package com.fenvilor.androidparent.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Each call builds its own billing client, connects it, and closes it when that call's work is
 * done.
 */
object BillingClientWrapper {
    /**
     * Finds the existing purchases matching the given purchase token and acknowledges them.
     * @param activity an active Android Activity used as the context of the billing client.
     * @param purchaseToken token of the purchase to be acknowledged.
     * @param onSuccess callback for successful acknowledgment of all associated purchases.
     * @param onFailure callback for a failed connection or a failed acknowledgment of associated purchases.
     * @return A kotlin coroutine [Job] which can be cancelled or joined by the calling code if it is a coroutine.
     */
    fun acknowledgePurchase(
        activity: Activity,
        purchaseToken: String,
        onSuccess: () -> Unit,
        onFailure: (Int) -> Unit
    ): Job {
        // The Job is tied to no Activity lifecycle; only the caller can cancel or join it.
        return GlobalScope.launch {
            val client = activity.newBillingClient()
            try {
                val connectionResult = client.connect()
                if (connectionResult.billingResult.responseCode != BillingResponseCode.OK) {
                    onFailure(connectionResult.billingResult.responseCode)
                    return@launch
                }

                val purchases = client.queryPurchases()

                // map is eager, so every purchase with a matching token is acknowledged even after
                // one fails. Only the first failure is reported. With no match, or all OK, the
                // result is okBillingResult.
                val errorBillingResult = purchases
                    .filter { it.purchaseToken == purchaseToken }
                    .map { client.acknowledge(it).billingResult }
                    .firstOrNull { it.responseCode != BillingResponseCode.OK } ?: okBillingResult

                if (errorBillingResult.responseCode == BillingResponseCode.OK) {
                    onSuccess()
                } else {
                    onFailure(errorBillingResult.responseCode)
                }

            } finally {
                // Runs on the early return after a failed connection, and when a callback throws,
                // so the client never stays connected.
                closeConnection(client)
            }
        }
    }

    /**
     * Queries the existing purchases.
     * @param activity an active Android Activity used as the context of the billing client.
     * @param onSuccess callback for successful query (regardless if purchase was found or not).
     * @param onFailure callback for failed query, due to first connecting to Billing Service.
     * @return A kotlin coroutine [Job] which can be cancelled or joined by the calling code if it is a coroutine.
     */
    fun queryPurchases(
        activity: Activity,
        onSuccess: (List<Sku>) -> Unit,
        onFailure: (Int) -> Unit
    ): Job {
        return GlobalScope.launch {
            val client = activity.newBillingClient()
            try {
                val connectionResult = client.connect()
                if (connectionResult.billingResult.responseCode != BillingResponseCode.OK) {
                    onFailure(connectionResult.billingResult.responseCode)
                    return@launch
                }

                val purchases = client.queryPurchases()

                // Called even when the list is empty. No purchases is still a successful query.
                onSuccess(purchases.map { it.toSku() })
            } finally {
                closeConnection(client)
            }
        }
    }

    /**
     * Facilitates the purchase or upgrade of a SKU.
     * @param activity an active Android Activity used to launch an Intent into the Billing flow for user confirmation.
     * @param newSku Stock Keeping Unit is what is being purchased from Google Play Store
     * @param accountId account id associated with the purchase.
     * @param onSuccess callback upon successful completion of SKU purchase.
     * @param onFailure callback upon failure of Sku purchase.
     * @return A kotlin coroutine [Job] which can be cancelled or joined by the calling code if it is a coroutine.
     */
    fun purchaseSku(
        activity: Activity,
        oldSku: String?,
        newSku: String,
        accountId: String?,
        onSuccess: (sku: Sku) -> Unit,
        onFailure: (code: Int) -> Unit
    ): Job {
        return GlobalScope.launch {
            // The listener and the launcher must receive the client before it exists. The box
            // breaks that cycle: they read element only after it is assigned below.
            val client = Ref.ObjectRef<BillingClient?>()

            client.element = activity.newBillingClient(
                PurchaseUpdateListener(
                    onSuccess, onFailure, client, newSku
                )
            )
            val connectionResult = client.element!!.connect()
            if (connectionResult.billingResult.responseCode != BillingResponseCode.OK) {
                // Closed here only on connection failure. On success the client must stay open,
                // because the async product query and the purchase flow keep using it after this
                // coroutine ends.
                closeConnection(client.element!!)
                onFailure(connectionResult.billingResult.responseCode)
                return@launch
            }

            val productQueryList = listOf(
                QueryProductDetailsParams.Product.newBuilder().setProductId(newSku).setProductType("subs").build()
            )
            val params = QueryProductDetailsParams.newBuilder().setProductList(productQueryList).build()

            client.element!!.queryProductDetailsAsync(params, BillingFlowLauncher(
                    client,
                    onFailure,
                    newSku,
                    activity,
                    accountId,
                    oldSku
                )
            )
        }
    }
}

private const val TAG = "BillingClientWrapper"

val okBillingResult =
    BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).setDebugMessage(
        ""
    ).build()

suspend fun BillingClient.acknowledge(purchase: Purchase): Wrapper<Unit> {
    // Skips the service call and reports OK, so acknowledging twice returns success.
    if (purchase.isAcknowledged) {
        Log.v(TAG, ":acknowledge(${purchase}) -> already acknowledged ")
        return Wrapper(okBillingResult)
    }
    // A null token throws IllegalArgumentException before any service call.
    val token = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
    val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
    return Wrapper(suspendCoroutine { cont ->
        acknowledgePurchase(params) {
            Log.v(TAG, ":acknowledge(${purchase}) -> ${it} ")
            cont.resume(it)
        }
    })
}

fun closeConnection(billingClient: BillingClient) {
    Log.v(TAG, "closing billing client connection")
    billingClient.endConnection()
}

suspend fun BillingClient.connect(): Wrapper<Unit> {
    // An already ready client is reused instead of starting a second connection.
    if (isReady) return Wrapper(okBillingResult)
    return suspendCoroutine<Wrapper<Unit>> { continuation ->
        // The continuation is resumed only for the first setup callback.
        var resumed = false
        startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.v(TAG, "Billing client connection closed")
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.v(TAG, ":onBillingSetupFinished(${describe(billingResult)})")
                // A repeat setup callback returns here, since resuming the same continuation twice
                // throws IllegalStateException.
                if (resumed) return
                resumed = true
                // Setup succeeding is not enough: without subscription support the caller gets
                // that feature check's result instead.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val subsResult = isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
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

fun describe(billingResult: BillingResult): String {
    return "[${billingResult.responseCode}, ${billingResult.debugMessage}]"
}

suspend fun BillingClient.getPurchase(sku: String): Purchase? {
    val purchaseHistory = queryPurchases()
    // Takes the first purchase whose product list holds the SKU.
    val purchase = purchaseHistory.firstOrNull { it.products.contains(sku) } ?: return null
    return purchase
}

suspend fun BillingClient.queryPurchases(): List<Purchase> {
    return suspendCoroutine { cont ->
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        queryPurchasesAsync(params) { responseCode, skus ->
            if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                cont.resume(skus)
            } else {
                // A failed query looks the same as no purchases, so getPurchase then returns null.
                cont.resume(emptyList())
            }
        }
    }
}

fun Activity.newBillingClient(listener: PurchasesUpdatedListener = NoOpPurchaseListener.noOpFirst): BillingClient =
    BillingClient.newBuilder(this).setListener(listener).enablePendingPurchases().build()
