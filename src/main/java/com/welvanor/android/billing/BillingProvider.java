package com.welvanor.android.billing;

/**
 * The activity that owns the BillingManager and hears from it. MainActivity is the provider.
 */
public interface BillingProvider {

    /**
     * AcquireFragment reaches the manager only through this, via its host activity.
     */
    BillingManager getBillingManager();

    /**
     * Called once the billing client is set up, so purchases and SKUs can be read through the
     * manager.
     */
    void getBillingSkuUpdates(BillingManager provided);

    /**
     * Called when a purchase flow ends with one or more purchases.
     */
    void alreadySubscribed();

    /**
     * Called after a purchase, so an open purchase screen shows the new state.
     */
    void showRefreshedUi();
}
