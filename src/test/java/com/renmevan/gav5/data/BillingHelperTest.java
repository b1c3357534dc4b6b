/*
 * Checks BillingHelper against a device with no billing service, and against PlayBillingStandIn
 * with an empty string as the helper's second argument. Each asynchronous call writes its
 * BillingResult into the shared one-element array result, and waitFor polls until it is non-null,
 * so result[0] is cleared before each new call. The second test runs one helper through setup,
 * inventory, consume, purchase flow and dispose in that order, because each step relies on the
 * state the earlier steps left.
 */
package com.renmevan.gav5.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayBillingStandIn;
import com.renmevan.gav5.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest extends AppTestSupport {

    private static final String PURCHASE = "{\"productId\":\"vip_access\",\"purchaseToken\":\"t-1\"}";

    /**
     * One-element arrays let the callback lambdas hand values back to the test thread, which reads
     * them after waitFor returns.
     */
    private final BillingResult[] result = new BillingResult[1];
    private final Object[] got = new Object[1];

    /**
     * Starts setup and blocks until its listener fires, leaving the setup result in result[0] for
     * the caller to assert on.
     */
    private BillingHelper setUp(BillingHelper helper) {
        helper.startSetup(r -> result[0] = r);
        waitFor(() -> result[0] != null);
        return helper;
    }

    @Test
    public void setupFailsWithoutAStoreOnTheDevice() {
        // installPlayBilling is not called here, so nothing answers the bind, and setup is
        // expected to report response 3.
        setUp(new BillingHelper(RuntimeEnvironment.getApplication(), ""));
        assertEquals("BillingResult: Billing service unavailable on device. (response 3)", result[0].toString());
    }

    @Test
    public void storeAnswersUnpaidAndNoPurchasePassesWithoutAKey() throws Exception {
        PlayBillingStandIn store = installPlayBilling();
        BillingHelper helper = setUp(new BillingHelper(RuntimeEnvironment.getApplication(), ""));
        assertTrue(result[0].isSuccess());

        // Without this reset, waitFor would return at once on the earlier setup result.
        result[0] = null;
        helper.queryInventoryAsync((r, inventory) -> {
            result[0] = r;
            got[0] = inventory.getPurchase("vip_access");
        });
        waitFor(() -> result[0] != null);
        assertTrue(result[0].isSuccess());
        assertNull(got[0]);

        result[0] = null;
        helper.consumeAsync(new Purchase(PURCHASE), (purchase, r) -> result[0] = r);
        waitFor(() -> result[0] != null);
        assertTrue(result[0].isFailure());
        assertTrue(result[0].toString().contains("response 8"));

        // From here the store lists t-1 with a signature. The next query is still expected to fail
        // verification and return no purchase.
        store.own("t-1", "vip_access", PURCHASE, "c2lnbmVk");
        result[0] = null;
        helper.queryInventoryAsync((r, inventory) -> {
            result[0] = r;
            got[0] = inventory.getPurchase("vip_access");
        });
        waitFor(() -> result[0] != null);
        // The regex keeps only the number after "response ". For example, text ending in
        // "(response -12)" reduces to "-12", which is compared with the constant as a string.
        assertEquals(BillingHelper.HELPER_VERIFICATION_FAILED + "", result[0].toString().replaceAll(".*response (-?\\d+)\\)", "$1"));
        assertNull(got[0]);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.launchPurchaseFlow(activity, "vip_access", 7, (r, purchase) -> result[0] = r, "payload");
        // Cleared after the launch so that only the callback from handleActivityResult can set it.
        result[0] = null;
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", PURCHASE)
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, paid));
        assertTrue(result[0].isFailure());
        assertTrue(result[0].toString().contains("Signature verification failed for sku vip_access"));
        // Code 8 was never launched, so the helper must return false and leave result[0]
        // untouched.
        assertTrue("a result the helper did not ask for is left to the caller",
                !helper.handleActivityResult(8, Activity.RESULT_OK, paid));

        helper.dispose();
        // After dispose, the shadow application must record exactly one unbound connection, the
        // helper's.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        // A launch after dispose must answer HELPER_NOT_SET_UP through the listener. The previous
        // value in result[0] was a verification failure, so the match shows that a new result
        // arrived.
        helper.launchPurchaseFlow(activity, "vip_access", 7, (r, purchase) -> result[0] = r, "payload");
        assertEquals(BillingHelper.HELPER_NOT_SET_UP + "", result[0].toString().replaceAll(".*response (-?\\d+)\\)", "$1"));
    }
}
