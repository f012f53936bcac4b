package com.fenvilor.androidparent.billing;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import l1.d;

import p5.l_2;

import x5.y_2;

import z0.f_2;
import z0.g_2;
import z0.j_2;

public final class BillingFlowLauncher {
    public final Activity activity;
    public final l_2 clientHolder;
    public final o5.l_2 errorListener;
    public final String obfuscatedAccountId;
    public final String obfuscatedProfileId;
    public final String skuId;

    public BillingFlowLauncher(l_2 clientHolder, o5.l_2 errorListener, String str, Activity activity, String str2, String str3) {
        this.clientHolder = clientHolder;
        this.errorListener = errorListener;
        this.skuId = str;
        this.activity = activity;
        this.obfuscatedAccountId = str2;
        this.obfuscatedProfileId = str3;
    }

    /**
     * Finds the details whose id equals skuId, builds parameters using the first offer's token
     * when there is one, then launches the purchase flow on the activity.
     */
    public final void onSkuDetailsResponse(g_2 billingResult, List skuDetailsList) {
        try {
            Object skuDetails = null;
            String offerToken = null;
            // A non-zero result is logged, the connection is closed and the code is passed to
            // errorListener.
            if (billingResult.a != 0) {
                Log.e("BillingClientWrapper", "Failed to get sku details: " + billingResult.b);
                BillingClientWrapperKt.closeConnection((z0.c_2) this.clientHolder.d);
                this.errorListener.j(billingResult.a);
            }
            Iterator it = skuDetailsList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                // The first match wins; later entries with the same id are ignored.
                if (j4.b_2.c(((j_2) next).c, this.skuId)) {
                    skuDetails = next;
                    break;
                }
            }
            j_2 skuDetails2 = (j_2) skuDetails;
            if (skuDetails2 == null) {
                Log.e("BillingClientWrapper", "Unable to get sku details for " + this.skuId);
                BillingClientWrapperKt.closeConnection((z0.c_2) this.clientHolder.d);
                // When no entry matches skuId, code 6 is passed to errorListener.
                this.errorListener.j(6);
            }
            ArrayList offerDetails = skuDetails2 != null ? skuDetails2.g : null;
            // Only the first offer is used; details without offers give no token.
            j_2.c_2 firstOffer = offerDetails != null ? (j_2.c_2) offerDetails.get(0) : null;
            if (firstOffer != null) {
                offerToken = firstOffer.a;
            }
            f_2.b_2 skuDetailsParams = null;
            if (skuDetails2 != null) {
                // Without a token, the parameters carry only the details.
                if (offerToken != null) {
                    f_2.b_2.a_2 paramsBuilder = new f_2.b_2.a_2();
                    paramsBuilder.b(skuDetails2);
                    paramsBuilder.b = offerToken;
                    skuDetailsParams = paramsBuilder.a();
                } else {
                    f_2.b_2.a_2 paramsBuilder = new f_2.b_2.a_2();
                    paramsBuilder.b(skuDetails2);
                    skuDetailsParams = paramsBuilder.a();
                }
            }
            List productParamsList = d.u(skuDetailsParams);
            f_2.a_2 builder = new f_2.a_2();
            // A null id is left unset rather than assigned.
            if (this.obfuscatedAccountId != null) {
                builder.a = this.obfuscatedAccountId;
            }
            builder.b = new ArrayList<>(productParamsList);
            if (this.obfuscatedProfileId != null) {
                // The profile id is handed over along with builder, clientHolder and errorListener
                // before the parameters are built.
                y_2.h(new BillingClientWrapper$purchaseSku$1$2$billingParams$1$2$1(this.obfuscatedProfileId, this.clientHolder, this.errorListener, builder, null));
            }
            f_2 billingParams = builder.a();
            ((z0.c_2) this.clientHolder.d).e(this.activity, billingParams);
        } catch (Throwable thrown) {
            // Any Throwable, including checked ones, is rethrown unchanged and not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the blocking coroutine call without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
