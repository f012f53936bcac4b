package com.fenvilor.androidparent.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.QueryProductDetailsParams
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
    fun acknowledgePurchases(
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
    fun getPurchases(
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
