/*
 * Holds one store SKU's id, title, price, description and type, fixed at construction; the
 * purchase screen tags each radio row with one and later reads back the id and type to start a
 * purchase.
 */
package com.welvanor.android.skulist;

/**
 * One SKU as a row of the purchase screen.
 */
public class SkuRowData {
    private final String sku, title, price, description, type;

    public SkuRowData(String sku, String title, String price, String description, String type) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
        this.type = type;
    }

    public String getSku() {
        return sku;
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

    /**
     * The billing type, such as "subs", which is passed with the id to the purchase flow.
     */
    public String getType() {
        return type;
    }
}
