/*
 * Returns the first subscription purchase listing the SKU from the referenced billing client, or
 * null.
 */
package com.fenvilor.androidparent.billing

import com.android.billingclient.api.BillingClient
import kotlin.jvm.internal.Ref

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun purchaseLookup(
    client: Ref.ObjectRef<BillingClient?>,
    sku: String
) = client.element!!.getPurchase(sku)
