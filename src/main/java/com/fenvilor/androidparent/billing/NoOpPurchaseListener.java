/*
 * Purchase listener that ignores every update, including error codes, and comes as two shared
 * instances; the constructor does not store its variant argument, so noOpFirst and noOpSecond
 * behave the same.
 */
package com.fenvilor.androidparent.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class NoOpPurchaseListener implements PurchasesUpdatedListener {
    public static final NoOpPurchaseListener noOpFirst;
    public static final NoOpPurchaseListener noOpSecond;

    static {
        noOpFirst = new NoOpPurchaseListener(0);
        noOpSecond = new NoOpPurchaseListener(1);
    }

    public NoOpPurchaseListener(int variant) {
    }

    @Override // com.android.billingclient.api.PurchasesUpdatedListener
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    }
}
