package com.welvanor.android.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvanor.android.InternalConfig;

import java.util.Collections;
import java.util.List;

/**
 * Drives the Play Billing client for one activity, which must be a BillingProvider. The
 * connection starts on construction; once it is set up the provider is asked to read purchases
 * and SKUs (getBillingSkuUpdates). Purchase flows report back through onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * The one subscription the app sells.
     */
    private static final String SUBSCRIPTION_SKU = "subscription";

    private final Activity mActivity;
    private final BillingProvider mProvider;
    private final BillingClient mBillingClient;

    public BillingManager(Activity activity) {
        mActivity = activity;
        // The cast assumes the activity is a BillingProvider, as MainActivity is.
        mProvider = (BillingProvider) activity;
        // This manager is the listener, so every purchase flow's outcome reaches
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();

        // Setup is asynchronous: the constructor returns first, and the provider hears
        // getBillingSkuUpdates only after an OK setup.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                InternalConfig.log("billingmanager setup finished " + responseCode);
                // Without a connection nothing is read, so the stored subscription state stays.
                if (responseCode == BillingResponse.OK) {
                    mProvider.getBillingSkuUpdates(BillingManager.this);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged here.
                InternalConfig.log("billingmanager service disconnected");
            }
        });
    }

    /**
     * Only a flow that ends OK with purchases marks the user subscribed; any other answer is
     * logged and changes nothing.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        InternalConfig.log("billingmanager purchases updated " + responseCode);
        // A cancelled flow, an error, or OK with a null or empty list leaves the subscription
        // state as it was.
        if (responseCode == BillingResponse.OK && purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                InternalConfig.log("billingmanager purchased " + purchase.getSku());
            }
            // The subscribed state is recorded before the screen is asked to redraw.
            mProvider.alreadySubscribed();
            mProvider.showRefreshedUi();
        }
    }

    /**
     * The SKU ids the app sells for the given type: the subscription for "subs", none otherwise.
     */
    public List<String> getSkus(String type) {
        if (BillingClient.SkuType.SUBS.equals(type)) {
            // AcquireFragment takes get(0) of this list, so for subscriptions it must hold at
            // least one id.
            return Collections.singletonList(SUBSCRIPTION_SKU);
        }
        return Collections.emptyList();
    }

    public Purchase.PurchasesResult querySubscriptionPurchases() {
        // Only subscription purchases are read, not one-time purchases.
        return mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Starts the store's purchase flow. Returns the client's response code; the outcome also
     * arrives in onPurchasesUpdated.
     */
    public int initiatePurchaseFlow(String skuId, String billingType) {
        InternalConfig.log("billingmanager purchase flow for " + skuId);
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
        // The flow is launched over the activity given at construction.
        return mBillingClient.launchBillingFlow(mActivity, params);
    }
}
