/*
 * Declares an empty interface extending BillingListener and adding no members.
 */
package com.fenvilor.androidparent.billing

interface IBillingClient : BillingListener {
}
