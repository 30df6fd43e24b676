/*
 * Stand-in for the in-app billing helper's inventory (Play billing is not rebuilt here): the
 * purchases owned.
 */
package com.selravo.kakuro.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /** Null when the item is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
