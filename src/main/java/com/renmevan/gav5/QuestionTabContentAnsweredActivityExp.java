/*
 * Sells one in-app item tied to a question and records the question as paid once the purchase is
 * consumed; the item code, price text and question id arrive as intent extras. A click on the
 * claim button starts the purchase flow through BillingHelper, and its result returns through
 * onActivityResult to purchaseListener. A matching item then starts an asynchronous inventory
 * query, whose listener consumes the purchase; the consume listener adds the question id to the
 * PAID_QUESTION_ID string set in the AUTH preferences and closes the screen. The listeners rely on
 * sku, questionId, prefs and activity having been set in onCreate, and onDestroy disposes the
 * helper.
 */
package com.renmevan.gav5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.renmevan.gav5.app.AppController;
import com.renmevan.gav5.data.BillingHelper;
import com.renmevan.gav5.data.BillingResult;
import com.renmevan.gav5.data.Inventory;
import com.renmevan.gav5.data.Purchase;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

import java.util.HashSet;
import java.util.Set;

public class QuestionTabContentAnsweredActivityExp extends AppCompatActivity {

    /*in app purchase*/
    private BillingHelper billingHelper;
    /**
     * Read from the "sku" extra. The purchase listener ignores purchases of any other item, and
     * the same value picks which purchase the inventory listener consumes.
     */
    private String sku = null;
    /**
     * Read from the "questionId" extra; Bundle.getLong gives 0 when the key is absent, so the id
     * recorded as paid would then be "0".
     */
    private long questionId = 0;
    private SharedPreferences prefs = null;
    /**
     * Held so the consume listener can close this screen after a successful payment.
     */
    private Activity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Installed as the process-wide default handler each time this screen is created; uncaught
        // errors are logged, then passed on to AppController.handOn.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("Error", throwable.getLocalizedMessage(), throwable);
                AppController.handOn(thread, throwable);
            }
        });
        setContentView(R.layout.activity_ans_question_exp);
        activity = this;
        ProgressDialog progDailog = new ProgressDialog(this);
        AlertDialog alertDialog = new AlertDialog.Builder(QuestionTabContentAnsweredActivityExp.this).create();
        // The same AUTH preferences file that the consume listener later updates.
        prefs = getSharedPreferences(
                PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);
        setTitle("Claim your answer");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#045F0E")));
        getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.notification_bar_color));
        }

        /*init purchase button*/
        final Button claimAnswerBtn = (Button)findViewById(R.id.claimAns);
        String BASE_64_ENCODED_PUBLIC_KEY = getResources().getString(R.string.inapp_public_key);

        billingHelper = new BillingHelper(QuestionTabContentAnsweredActivityExp.this, BASE_64_ENCODED_PUBLIC_KEY);

        // Setup finishes asynchronously and its outcome is only logged; the claim button is not
        // disabled on failure, so a click still calls launchPurchaseFlow.
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    Log.d("geekapp.inapppurchase", "In-app Billing setup failed: " + result);
                } else {
                    Log.d("geekapp.inapppurchase", "In-app Billing is set up OK");
                }
            }
        });

        // getExtras() is used without a null check, so the starting intent must carry extras.
        sku = getIntent().getExtras().getString("sku");
        String amount = getIntent().getExtras().getString("amount");
        String questionDesc = getIntent().getExtras().getString("question");
        questionId = getIntent().getExtras().getLong("questionId");
        // The amount is shown as received, e.g. "4.99" gives "Claim Answer for $4.99"; a missing
        // amount concatenates as "$null".
        claimAnswerBtn.setText("Claim Answer for $" + amount);

        claimAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("geekapp.inapppurchase", "Purchasing token:- " + sku);
                // The activity comes from the clicked view's context. The outcome returns through
                // onActivityResult below, which lets the helper handle it and invoke
                // purchaseListener.
                billingHelper.launchPurchaseFlow((Activity) v.getContext(), sku, 10001, purchaseListener,"helppaymenttoken");
            }
        });

    }

        private BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {

        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // A failed or cancelled purchase ends the chain without any message; only a purchase
            // of this screen's item goes on to the inventory query.
            if (result.isFailure()) {
                return;
            } else if (purchase.getSku().equals(sku)) {
                queryInventory();
            }
        }
    };

    /*query inventory*/
    private void queryInventory() {
        billingHelper.queryInventoryAsync(inventoryListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first chance at every result; only results it does not claim reach
        // the default handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Listener that notifies when an inventory query operation completes.
     */
    private BillingHelper.QueryInventoryFinishedListener inventoryListener
            = new BillingHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // A failed query leaves the purchase unconsumed and shows nothing; otherwise the
            // inventory's purchase for sku is handed to consumeAsync.
            if (result.isFailure()) {
            } else {
                /*do consume*/
                billingHelper.consumeAsync(inventory.getPurchase(sku), consumeListener);
            }
        }
    };

    /**
     * Callback that notifies when a consumption operation finishes.
     */

    private BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            if (result.isSuccess()) {
                // The stored set is read with a null default, so the first paid question starts a
                // new set.
                Set<String> itemKey = prefs.getStringSet(
                        PrefKey.PAID_QUESTION_ID.getKey(), null);
                if (itemKey == null) {
                    itemKey = new HashSet<>();
                } else {
                    // the stored set must not be modified in place
                    itemKey = new HashSet<>(itemKey);
                }
                // The id is stored as its decimal string, e.g. 42 becomes "42"; paying for the
                // same question again leaves the set unchanged.
                itemKey.add(questionId+"");
                SharedPreferences.Editor editor1 = prefs.edit();
                editor1.putStringSet(PrefKey.PAID_QUESTION_ID.getKey(), itemKey);
                editor1.apply();
                // The toast uses the application context, so it still appears after this screen
                // finishes.
                activity.finish();
                Toast.makeText(getApplicationContext(),
                        "Payment successful. ", Toast.LENGTH_LONG)
                        .show();
            } else {
                // A failed consumption keeps the screen open and records nothing.
                Toast.makeText(getApplicationContext(),
                        "Purchase Failed", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check plus clearing the field below stop a second dispose; any exception from
        // disposal is swallowed so teardown completes.
        if (billingHelper != null) {
            try{
                billingHelper.dispose();
            }catch(Exception e) {
                // ignore failures while disposing the helper
            }

        }
        billingHelper = null;
    }
}
