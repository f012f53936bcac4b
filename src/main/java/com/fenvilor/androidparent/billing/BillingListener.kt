/*
 * Declares an empty interface; implementers take on no members from it.
 */
package com.fenvilor.androidparent.billing

interface BillingListener {
}
