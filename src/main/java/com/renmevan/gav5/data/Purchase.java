package com.renmevan.gav5.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it.
 */
public class Purchase {

    private String sku;
    private String token;

    /**
     * Text that is not a JSON object throws JSONException.
     */
    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
