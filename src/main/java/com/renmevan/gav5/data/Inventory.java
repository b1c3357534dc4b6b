package com.renmevan.gav5.data;

import java.util.HashMap;
import java.util.Map;

/**
 * What the user owns, by SKU, and the details of the SKUs that were asked about.
 */
public class Inventory {

    private Map<String, SkuDetails> skuMap = new HashMap<>();
    private Map<String, Purchase> purchaseMap = new HashMap<>();

    /**
     * Null when the SKU is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getProductId(), details);
    }
}
