// Stand-in for the Play Billing client (1.x API): a store with nothing to sell that answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers as a store with no products configured: no purchases, no SKU details and an
 * unavailable item for every purchase flow. Answers reach the listeners later on the main
 * thread, as the real client's do.
 */
public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    /**
     * The subscriptions the store holds for this user. Only a test's own call to
     * setSubscriptionPurchasesForTest fills it; the app never does.
     */
    private static final List<Purchase> subscriptionPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test hook: replaces the user's subscription purchases with one purchase per SKU given (none
     * clears them). The app never calls it.
     */
    public static void setSubscriptionPurchasesForTest(String... skus) {
        subscriptionPurchases.clear();
        for (String sku : skus) {
            subscriptionPurchases.add(new Purchase(sku));
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /**
     * Answers OK even before startConnection has finished, unlike Play Billing, which then reports
     * SERVICE_DISCONNECTED.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.SUBS.equals(skuType)) {
            purchases.addAll(subscriptionPurchases);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    /**
     * Nothing is configured in the store, so no SKU asked for is found: OK with an empty list.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    /**
     * The SKU is not for sale here: the listener is told ITEM_UNAVAILABLE, and so is the caller.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, null);
            }
        });
        return BillingResponse.ITEM_UNAVAILABLE;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Context and listener may be null here; Play Billing's build() throws
         * IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
