// Stand-in for Google Play Billing: an in-memory store shared by every client, which answers unpaid
// until a test calls setPaying(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, ProductDetails> CATALOGUE = new LinkedHashMap<>();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static boolean paying;
    private static int orders;

    static {
        for (String id : Arrays.asList("com.fenvilor.iap.google.prem02.1", "com.fenvilor.iap.google.prem04.1",
                "com.fenvilor.iap.google.prem04_annual.1", "com.fenvilor.iap.google.prem05.1",
                "com.fenvilor.iap.google.prem05_annual.1")) {
            CATALOGUE.put(id, new ProductDetails(id, "offer-" + id));
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    // Once ended, the client answers SERVICE_DISCONNECTED and calls no listener.
    private volatile boolean ready;
    private volatile boolean ended;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests: whether billing flows pay (OK, with a new purchase) or end USER_CANCELED. */
    public static synchronized void setPaying(boolean paying) {
        BillingClient.paying = paying;
    }

    /** For tests: forgets every owned purchase. */
    public static synchronized void clearPurchases() {
        OWNED.clear();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Once ended, this returns without calling the listener, whereas the library reports
        // SERVICE_DISCONNECTED for a closed client.
        if (ended) return;
        ready = true;
        // Here the listener runs at once on the caller's thread, while the library answers later,
        // after binding to its service.
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        ended = true;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Here any feature counts as supported when ready, while the library can also answer
        // FEATURE_NOT_SUPPORTED.
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // When not ready, no listener is called here, while the library calls it with
        // SERVICE_DISCONNECTED; the same holds for the acknowledgement and product queries below.
        if (!ready) return;
        List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = new ArrayList<>(OWNED);
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) return;
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (int i = 0; i < OWNED.size(); i++) {
                Purchase p = OWNED.get(i);
                if (p.getPurchaseToken().equals(params.getPurchaseToken())) {
                    OWNED.set(i, new Purchase(p.getPurchaseToken(), p.product, p.getOrderId(), p.accountId, true));
                    code = BillingResponseCode.OK;
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(result(code));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) return;
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (CATALOGUE.containsKey(product.productId)) details.add(CATALOGUE.get(product.productId));
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        // The outcome reaches the listener before this returns, with no purchase screen, while the
        // library shows its flow and reports the outcome later.
        Purchase purchase = pay(params);
        if (purchase == null) {
            purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else {
            purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        }
        return result(BillingResponseCode.OK);
    }

    // The new purchase replaces the one whose token the flow's update params carry.
    private static synchronized Purchase pay(BillingFlowParams params) {
        if (!paying) return null;
        orders++;
        String product = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase purchase = new Purchase("token-" + orders, product, "GPA.0000-" + orders, params.obfuscatedAccountId, false);
        if (params.subscriptionUpdateParams != null) {
            OWNED.removeIf(p -> p.getPurchaseToken().equals(params.subscriptionUpdateParams.oldPurchaseToken));
        }
        OWNED.add(purchase);
        return purchase;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("").build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Never throws here, even without a listener or enablePendingPurchases, both of which the
         * library's build requires.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }
}
