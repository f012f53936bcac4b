/*
 * Maps a Play Billing Purchase into a Gson-serializable purchase record.
 */
package com.fenvilor.androidparent.billing

import com.android.billingclient.api.Purchase
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * JSON keys come from SerializedName; Expose matters only when Gson excludes unexposed fields.
 */
class Sku(
    @field:SerializedName("token")
    @field:Expose val purchaseToken: String,
    @field:SerializedName("sku")
    @field:Expose val sku: String,
    @field:Expose @field:SerializedName("accountId")
    val accountId: String?,
    @field:SerializedName("cancelled")
    @field:Expose val isCancelled: Boolean,
    @field:SerializedName("isAcknowledged")
    @field:Expose val isAcknowledged: Boolean,
    @field:SerializedName("orderId")
    @field:Expose val orderId: String
)

/**
 * Keeps only the first product, and marks isCancelled whenever the purchase isn't auto-renewing.
 */
fun Purchase.toSku() = Sku(
    purchaseToken,
    products.first(),
    accountIdentifiers?.obfuscatedAccountId,
    !isAutoRenewing,
    isAcknowledged,
    orderId
)
