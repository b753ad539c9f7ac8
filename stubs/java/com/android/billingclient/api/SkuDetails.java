// Stand-in for the Play Billing client (1.x API): details of a SKU the store sells.
package com.android.billingclient.api;

/**
 * The store here sells nothing, so no SKU details are ever made; the getters are those callers read.
 */
public class SkuDetails {
    private String sku, type, title, price, description;

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
