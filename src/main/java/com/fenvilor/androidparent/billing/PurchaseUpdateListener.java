package com.fenvilor.androidparent.billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import g5.i_2;

import java.util.Iterator;
import java.util.List;

import z0.g_2;
import z0.l_2;

/**
 * Ends one purchase attempt: reports the code on failure or the matching purchase on success, then
 * closes the client connection in both cases.
 */
public final class PurchaseUpdateListener implements l_2 {
    public final p5.l_2 clientHolder;
    public final o5.l_2 errorListener;
    public final String skuId;
    public final o5.l_2 successListener;

    public PurchaseUpdateListener(o5.l_2 successListener, o5.l_2 errorListener, p5.l_2 clientHolder, String str) {
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.clientHolder = clientHolder;
        this.skuId = str;
    }

    @Override // z0.l_2
    public final void a(g_2 billingResult, List list) {
        Object next;
        Log.d("BillingClientWrapper", ":onPurchasesUpdated(" + BillingClientWrapperKt.describe(billingResult) + ", " + list);
        int responseCode = billingResult.a;
        if (responseCode != 0) {
            this.errorListener.j(responseCode);
        } else {
            Sku sku = null;
            if (list != null) {
                Iterator it = list.iterator();
                while (true) {
                    if (it.hasNext()) {
                        next = it.next();
                        // Only the first purchase whose i_2.X value equals skuId is reported.
                        if (j4.b_2.c(i_2.X(((Purchase) next).a()), this.skuId)) {
                            break;
                        }
                    } else {
                        next = null;
                        break;
                    }
                }
                Purchase purchase = (Purchase) next;
                if (purchase != null) {
                    sku = SkuKt.toSku(purchase);
                }
            }
            // Success is reported with null when the list is null or no purchase matches skuId.
            this.successListener.j(sku);
        }
        z0.c_2 client = (z0.c_2) this.clientHolder.d;
        // If the holder has no client, closing is skipped.
        if (client != null) {
            BillingClientWrapperKt.closeConnection(client);
        }
    }
}
