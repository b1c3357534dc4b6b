/*
 * Parses one JSON product-details string into its product id, type, price, title and description,
 * and keeps the raw text for toString.
 */
package com.renmevan.gav5.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    
    private String productId;
    private String type;
    private String price;
    private String title;
    private String description;
    private String rawJson;

    /**
     * optString gives an empty string for a missing key, so no field is ever null. Malformed JSON
     * throws JSONException. itemType is accepted but never stored.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.rawJson = jsonSkuDetails;
        JSONObject o = new JSONObject(rawJson);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + rawJson;
    }
    
}
