package com.fenvilor.androidparent.billing

import com.android.billingclient.api.BillingResult

// Results without a payload default to Unit.
@Suppress("UNCHECKED_CAST")
data class Wrapper<T>(val billingResult: BillingResult, val result: T = Unit as T)
