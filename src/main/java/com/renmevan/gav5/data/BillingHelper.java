/*
 * Wraps the Play billing service for in-app products. startSetup binds the service and stores it
 * in service, which every later call uses; it is cleared again on a failed check, a disconnect or
 * dispose. launchPurchaseFlow remembers one request code and listener, and handleActivityResult
 * matches the returned result against them, clears them and verifies the signed purchase data.
 * queryInventoryAsync and consumeAsync each do their blocking service calls on a new thread and
 * post the outcome to the main thread through handler. Calls made while service is null fail with
 * HELPER_NOT_SET_UP or, in the async methods, through the caught exception as
 * HELPER_REMOTE_EXCEPTION.
 */
package com.renmevan.gav5.data;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play billing service (in-app billing version 3) for in-app products. Every purchase
 * is checked against the signature key the helper is given; without a key no purchase passes.
 */
public class BillingHelper {

    private static final String TAG = "BillingHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Non-negative codes come from the service; the negative HELPER_ codes are produced by this
     * class itself. BillingResult treats only 0 as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int HELPER_VERIFICATION_FAILED = -1003;
    public static final int HELPER_BAD_RESPONSE = -1002;
    public static final int HELPER_REMOTE_EXCEPTION = -1001;
    public static final int HELPER_NOT_SET_UP = -1008;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * The application context is kept, so the helper holds no reference to an Activity.
     */
    private Context context;
    private String signatureBase64;
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Bound to the main looper, so async listeners are called on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Only one purchase can be pending; a new launch replaces the stored code and listener.
     */
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service and checks that it sells in-app products.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // setPackage restricts the bind to the Play Store package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                BillingResult result;
                try {
                    // Asks whether billing API version 3 supports the "inapp" item type.
                    int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    result = new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "In-app billing version 3 not supported");
                } catch (Exception e) {
                    result = new BillingResult(HELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // Clearing service makes later calls report the helper as not set up.
                if (result.isFailure()) {
                    service = null;
                }
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // Because of short-circuit evaluation, bindService is not tried when no service answers
        // the intent. Clearing serviceConnection makes dispose skip the unbind.
        if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Opens the store's purchase screen for the SKU. Its result comes back through the activity's
     * onActivityResult, which hands it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) {
        if (service == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_NOT_SET_UP, "Billing is not set up."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // These are stored only after a buy intent with response 0, so a failed launch leaves
            // the earlier pending state as it was.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            listener.onPurchaseFinished(new BillingResult(HELPER_REMOTE_EXCEPTION, "Failed to send intent."), null);
        }
    }

    /**
     * Returns false for a request this helper did not start, so the caller handles it itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper did not start this request, or its result was already handled.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Clearing the listener before calling it means each launch reports once; a repeated
        // result with the same code returns false.
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Null data in result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as 0, that is, OK.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // For example, RESULT_CANCELED reports code 1 whatever the response was, while RESULT_OK
        // with response 7 reports 7.
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(resultCode == Activity.RESULT_CANCELED
                    ? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not completed."), null);
            return true;
        }
        try {
            // Parsing comes before verification so a failure can name the SKU. Text that is not
            // JSON throws and ends in HELPER_BAD_RESPONSE.
            Purchase purchase = new Purchase(purchaseData);
            if (!verifyPurchase(purchaseData, dataSignature)) {
                // The parsed purchase is still handed over, together with the failure code.
                listener.onPurchaseFinished(new BillingResult(HELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (Exception e) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Reads the owned in-app products, and the details of their SKUs, off the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // A new thread is started for each call, because the service calls block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // A 0 code with a missing list becomes HELPER_BAD_RESPONSE, while a non-zero
                    // code is passed on unchanged.
                    if (response != BILLING_RESPONSE_RESULT_OK || data == null || signatures == null) {
                        result = new BillingResult(response == BILLING_RESPONSE_RESULT_OK ? HELPER_BAD_RESPONSE : response,
                                "Error refreshing inventory (querying owned items).");
                    } else {
                        ArrayList<String> skus = new ArrayList<>();
                        // Data and signatures are paired by index. If the signature list is
                        // shorter, the out-of-range get is caught and ends as
                        // HELPER_REMOTE_EXCEPTION.
                        for (int i = 0; i < data.size(); i++) {
                            if (verifyPurchase(data.get(i), signatures.get(i))) {
                                Purchase purchase = new Purchase(data.get(i));
                                inventory.addPurchase(purchase);
                                skus.add(purchase.getSku());
                            } else {
                                // An unverified purchase is left out, but the loop goes on. The
                                // result then reports failure even though the inventory holds the
                                // purchases that did verify.
                                result = new BillingResult(HELPER_VERIFICATION_FAILED,
                                        "Error refreshing inventory (verifying purchase signatures).");
                            }
                        }
                        // Details are asked for only for verified SKUs, and not at all when none
                        // verified.
                        if (!skus.isEmpty()) {
                            Bundle query = new Bundle();
                            query.putStringArrayList("ITEM_ID_LIST", skus);
                            Bundle details = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
                            // A missing DETAILS_LIST throws here. The result becomes
                            // HELPER_REMOTE_EXCEPTION, while the purchases added so far stay in
                            // the inventory.
                            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                                inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                            }
                        }
                    }
                } catch (Exception e) {
                    result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Error refreshing inventory.");
                }
                // The anonymous Runnable below can only capture a final variable.
                final BillingResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes the purchase off the main thread, so that its SKU can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    // The purchase is consumed by its token; after that its SKU can be bought
                    // again.
                    int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                    result = new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                } catch (Exception e) {
                    result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Error consuming purchase.");
                }
                final BillingResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Unbinds the billing service. The helper can't be used afterwards.
     */
    public void dispose() {
        // Unbinds only when a connection was made and the service is still held.
        if (serviceConnection != null && service != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * True only when the signature over the data verifies with the helper's RSA key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty key fails here, so without a key no purchase ever verifies.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is decoded from Base64 as X.509 SubjectPublicKeyInfo on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes uses the platform's default charset, which is UTF-8 on Android.
            verifier.update(signedData.getBytes());
            // A malformed Base64 signature throws and is reported as a failed verification.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed.", e);
            return false;
        }
    }
}
