/*
 * Stand-in for the Play Store's billing service. It answers unpaid: nothing is owned, and a buy
 * intent opens a purchase screen that never completes a purchase. Only own(), called by a test
 * itself, makes it report an owned purchase. It holds no key and signs nothing.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

    public static final int OK = 0;
    public static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    /** purchase token -> {sku, purchase data, signature} */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    /** For a test's own use only: report this purchase as owned. */
    public void own(String token, String sku, String purchaseData, String signature) {
        owned.put(token, new String[]{sku, purchaseData, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"title\":\"" + sku + "\"}");
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("sku", sku);
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", OK);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen,
                PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
