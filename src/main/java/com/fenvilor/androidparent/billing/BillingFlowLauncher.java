/*
 * Handles the product-details reply for one purchase request and, on success, starts the Play
 * billing flow for skuId. A non-OK reply or a missing product closes the shared client and passes
 * a response code to errorListener. Otherwise a BillingFlowParams builder gets the first
 * subscription offer's token (if any), the optional account id and, when oldSku is set, whatever
 * SubscriptionUpdateBlock adds. The client is read from clientHolder.element each time it is used,
 * so the holder must be filled before this callback arrives.
 */
package com.fenvilor.androidparent.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.BuildersKt;

public final class BillingFlowLauncher implements ProductDetailsResponseListener {
    public final Activity activity;
    public final Ref.ObjectRef clientHolder;
    public final Function1 errorListener;
    public final String obfuscatedAccountId;
    public final String oldSku;
    public final String skuId;

    public BillingFlowLauncher(Ref.ObjectRef clientHolder, Function1 errorListener, String skuId, Activity activity, String obfuscatedAccountId, String oldSku) {
        this.clientHolder = clientHolder;
        this.errorListener = errorListener;
        this.skuId = skuId;
        this.activity = activity;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.oldSku = oldSku;
    }

    @Override // com.android.billingclient.api.ProductDetailsResponseListener
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        try {
            ProductDetails skuDetails = null;
            String offerToken = null;
            // Any code other than OK stops here: the connection is closed first, then
            // errorListener gets the raw response code.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e("BillingClientWrapper", "Failed to get sku details: " + billingResult.getDebugMessage());
                BillingClientWrapperKt.closeConnection((BillingClient) this.clientHolder.element);
                this.errorListener.invoke(billingResult.getResponseCode());
                return;
            }
            // Linear search for the first entry whose product id equals skuId; later entries with
            // the same id are ignored.
            Iterator<ProductDetails> it = skuDetailsList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ProductDetails next = it.next();
                if (Intrinsics.areEqual(next.getProductId(), this.skuId)) {
                    skuDetails = next;
                    break;
                }
            }
            if (skuDetails == null) {
                Log.e("BillingClientWrapper", "Unable to get sku details for " + this.skuId);
                BillingClientWrapperKt.closeConnection((BillingClient) this.clientHolder.element);
                // When no entry matches skuId, ERROR is passed to errorListener.
                this.errorListener.invoke(BillingClient.BillingResponseCode.ERROR);
                return;
            }
            // Only the first subscription offer is used; when getSubscriptionOfferDetails returns
            // null, offerToken stays null and the params are built without a token.
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = skuDetails.getSubscriptionOfferDetails();
            ProductDetails.SubscriptionOfferDetails firstOffer = offerDetails != null ? offerDetails.get(0) : null;
            if (firstOffer != null) {
                offerToken = firstOffer.getOfferToken();
            }
            BillingFlowParams.ProductDetailsParams skuDetailsParams;
            if (offerToken != null) {
                BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                paramsBuilder.setProductDetails(skuDetails);
                paramsBuilder.setOfferToken(offerToken);
                skuDetailsParams = paramsBuilder.build();
            } else {
                BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                paramsBuilder.setProductDetails(skuDetails);
                skuDetailsParams = paramsBuilder.build();
            }
            List<BillingFlowParams.ProductDetailsParams> productParamsList = CollectionsKt.listOf(skuDetailsParams);
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            // The account id is optional; a null leaves it off the builder.
            if (this.obfuscatedAccountId != null) {
                builder.setObfuscatedAccountId(this.obfuscatedAccountId);
            }
            // The single-element list is copied into an ArrayList before it is handed to the
            // builder.
            builder.setProductDetailsParamsList(new ArrayList<>(productParamsList));
            if (this.oldSku != null) {
                // The old SKU is handed over along with builder, clientHolder and errorListener
                // before the parameters are built.
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new SubscriptionUpdateBlock(this.oldSku, this.clientHolder, this.errorListener, builder, null));
            }
            // runBlocking returns only after the update block has finished, so anything it set on
            // builder is part of these params.
            BillingFlowParams billingParams = builder.build();
            ((BillingClient) this.clientHolder.element).launchBillingFlow(this.activity, billingParams);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, is rethrown unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the blocking coroutine call without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
