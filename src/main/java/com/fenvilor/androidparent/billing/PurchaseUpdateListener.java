/*
 * Receives purchase updates for one purchase attempt and reports either an error code or the
 * matching purchase converted to a Sku. On both paths it then closes the billing client held in
 * clientHolder.
 */
package com.fenvilor.androidparent.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener {
    public final Ref.ObjectRef clientHolder;
    public final Function1 errorListener;
    public final String skuId;
    public final Function1 successListener;

    public PurchaseUpdateListener(Function1 successListener, Function1 errorListener, Ref.ObjectRef clientHolder, String skuId) {
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.clientHolder = clientHolder;
        this.skuId = skuId;
    }

    @Override // com.android.billingclient.api.PurchasesUpdatedListener
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Purchase purchase;
        Log.d("BillingClientWrapper", ":onPurchasesUpdated(" + BillingClientWrapperKt.describe(billingResult) + ", " + list);
        int responseCode = billingResult.getResponseCode();
        // A non-OK code goes to errorListener and successListener is not called; the connection is
        // still closed below.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            this.errorListener.invoke(responseCode);
        } else {
            // sku stays null when the list is null or no purchase matches skuId, and
            // successListener is then called with null, so callers must accept a success with no
            // matching purchase.
            Sku sku = null;
            if (list != null) {
                Iterator<Purchase> it = list.iterator();
                while (true) {
                    if (it.hasNext()) {
                        purchase = it.next();
                        // Only the first purchase whose first product equals skuId is reported.
                        if (Intrinsics.areEqual(CollectionsKt.first(purchase.getProducts()), this.skuId)) {
                            break;
                        }
                    } else {
                        purchase = null;
                        break;
                    }
                }
                // Only the matched purchase is converted with SkuKt.toSku.
                if (purchase != null) {
                    sku = SkuKt.toSku(purchase);
                }
            }
            this.successListener.invoke(sku);
        }
        // The client is read from the holder at this point, and a null element skips the close.
        BillingClient client = (BillingClient) this.clientHolder.element;
        if (client != null) {
            BillingClientWrapperKt.closeConnection(client);
        }
    }
}
