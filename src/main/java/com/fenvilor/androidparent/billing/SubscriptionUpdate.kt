/*
 * Attaches the owned subscription's purchase token to a billing flow builder so the flow updates
 * that subscription. Without a token, the client is closed and the failure is reported as
 * ITEM_NOT_OWNED.
 */
package com.fenvilor.androidparent.billing

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun subscriptionUpdate(
    sku: String,
    client: Ref.ObjectRef<BillingClient?>,
    onFailure: (Int) -> Unit,

    thisApply: BillingFlowParams.Builder
) {
    // The purchase query runs on the IO dispatcher, and client.element must already be set.
    withContext(Dispatchers.IO) {
        purchaseLookup(client, sku)
    }?.purchaseToken.let { purchaseToken ->
        if (purchaseToken == null) {
            Log.e("BillingClientWrapper", "Purchase token not found for $sku")
            closeConnection(client.element!!)
            onFailure(BillingResponseCode.ITEM_NOT_OWNED)
        }

        if (purchaseToken != null) {
            // This is reached only when a token exists, so the caller's builder carries the old
            // purchase token.
            thisApply.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(purchaseToken)
                    .build()
            ).build()
        }
    }
}
