/*
 * Shows the VIP entry screen and, when the proceed button is pressed, either opens
 * VipContentFragment or starts a paid purchase. Values in the AUTH shared preferences decide what
 * appears: whether the screen is disabled, the message text, the day-unlock text and whether
 * access is already unlocked. A purchase runs as a chain of callbacks: launchPurchase, then
 * purchaseFlowListener, then queryInventory and inventoryListener, which consumes the purchase,
 * then unlockListener, which stores the unlocked flag that the next button press reads. pendingSku
 * is shared along that chain, onActivityResult forwards results to billingHelper, and onDestroy
 * disposes it.
 */
package com.renmevan.gav5.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevan.gav5.R;
import com.renmevan.gav5.data.BillingHelper;
import com.renmevan.gav5.data.BillingResult;
import com.renmevan.gav5.data.Inventory;
import com.renmevan.gav5.data.Purchase;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

public class VipFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = VipFragment.class.getSimpleName();
    // The helper object
    private BillingHelper billingHelper;
    /**
     * Set in onCreateView; onClick reads it and unlockListener writes to it, so both rely on the
     * view having been created.
     */
    private SharedPreferences prefs = null;
    /**
     * Set from PREMIUM_SKU on each click that needs a purchase, then used both to accept the
     * finished purchase and to look it up in the inventory.
     */
    private String pendingSku = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.activity_vip_main, container, false);
        prefs = getActivity().getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);

        // The flag is stored as a string; a missing key defaults to "false", which shows the VIP
        // screen and button.
        String disableVipAccess = prefs.getString(PrefKey.DISABLE_VIP.getKey(), "false");
        if (disableVipAccess.equalsIgnoreCase("false")) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("VIP Zone");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#045F0E")));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            String base64EncodedPublicKey = getResources().getString(R.string.inapp_public_key);
            billingHelper = new BillingHelper(getActivity(), base64EncodedPublicKey);

            // The outcome is only logged, and the button below is shown whether setup succeeds or
            // not.
            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d(TAG, "In-app Billing setup failed: " + result);
                    } else {
                        // Hooray, IAB is fully set up!
                        Log.d(TAG, "In-app Billing is set up OK");
                    }
                }
            });

            TextView vipMessageTV = (TextView) rootView.findViewById(R.id.vipMessageTV);
            vipMessageTV.setVisibility(View.VISIBLE);
            // The stored text holds literal backslash-n pairs, and replace turns them into real
            // line breaks; the default text is written the same way, so it is converted too.
            String dynamicVipMsg = prefs.getString(PrefKey.PREMIUM_TEXT.getKey(), "Welcome to VIP Zone!\\n\\nIn this Zone, there are some secret tutorials. The reason for a secret tutorial section is, there are lots of people downloading this app daily. If I give these secret tutorials to every person, those methods will be exposed publicly to millions and its no more a secret. " +
                    "\\n\\nFor example, I have a legit money making tutorial inside the VIP Zone. If that tutorial is made public, a million users will use it and it adds competition to other users. And due to high competitions, no one can earn much. That is the reason why I have created a VIP Zone where people who are serious about this can read and use it. If you want to access it, please click the below button!").replace("\\n", "\n");
            String enableDayUnlock = prefs.getString(PrefKey.ENABLE_DAY_UNLOCK.getKey(), "false");
            if (enableDayUnlock.equalsIgnoreCase("true")) {
                String daysLeft = prefs.getString(PrefKey.DAYS_LEFT.getKey(), "N/A");
                String dayUnlockText = prefs.getString(PrefKey.DAY_UNLOCK_TEXT.getKey(), "Days left to unlock: ");
                // A daysLeft of "0" shows the unlocked message; any other value, including the
                // default "N/A", is shown as it stands.
                vipMessageTV.setText(dynamicVipMsg + "\n\n" + dayUnlockText.replace("\\n", "\n") + (daysLeft.equals("0") ? "CONTENTS UNLOCKED, Please proceed to read the contents" : daysLeft));
            } else {
                vipMessageTV.setText(dynamicVipMsg);
            }


            Button vipProceed = (Button) rootView.findViewById(R.id.vipProceed);
            vipProceed.setVisibility(View.VISIBLE);
            vipProceed.setOnClickListener(this);
        } else {
            TextView vipMessageTV = (TextView) rootView.findViewById(R.id.vipMessageTV);
            vipMessageTV.setVisibility(View.VISIBLE);
            vipMessageTV.setText("Coming Soon");
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.vipProceed) {
            boolean vipPayTokenUnlocked = prefs.getBoolean(PrefKey.VIP_ACCESS_UNLOCKED.getKey(), false);
            String unlockVip = prefs.getString(PrefKey.UNLOCK_VIP.getKey(), "false");
            // Access is granted when the paid flag is set, or when UNLOCK_VIP and
            // ENABLE_DAY_UNLOCK are both "true" in any case. Example: paid false, UNLOCK_VIP
            // "TRUE", day unlock "true" opens the content; with day unlock "false" a purchase
            // starts instead.
            boolean dayUnlockFlag = prefs.getString(PrefKey.ENABLE_DAY_UNLOCK.getKey(), "false").equalsIgnoreCase("true");
            Fragment fragment;
            if (vipPayTokenUnlocked || (unlockVip.equalsIgnoreCase("true") && dayUnlockFlag)) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragment = new VipContentFragment();
                // Swaps the content into frame_container, and the back-stack entry lets Back
                // return to this screen.
                fragmentTransaction.replace(R.id.frame_container, fragment, "VIPFragmentTag");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                pendingSku = prefs.getString(PrefKey.PREMIUM_SKU.getKey(), null);
                launchPurchase();
            }
        }
    }

    private void launchPurchase() {
        Log.i(TAG, "Purchasing token:- " + pendingSku);
        try {
            // Any exception is printed and dropped, so a launch that fails leaves the screen with
            // no message to the user.
            billingHelper.launchPurchaseFlow(getActivity(), pendingSku, 20002, purchaseFlowListener, "vippaymenttoken");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BillingHelper.PurchaseFinishedListener purchaseFlowListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // A failed purchase ends the chain without any message.
            if (result.isFailure()) {
                return;
            }
            // Only a purchase of the SKU chosen in onClick goes on to the inventory query.
            if (purchase.getSku().equals(pendingSku)) {
                queryInventory();
            }
        }
    };

    private BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            if (!result.isFailure()) {
                // Consumes the inventory's purchase for pendingSku; unlockListener receives the
                // outcome.
                billingHelper.consumeAsync(inventory.getPurchase(pendingSku), unlockListener);
            }
        }
    };

    private BillingHelper.ConsumeFinishedListener unlockListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            if (result.isSuccess()) {
                SharedPreferences.Editor editor = prefs.edit();
                // Stored as a boolean under VIP_ACCESS_UNLOCKED, which onClick reads with
                // getBoolean; apply writes to disk in the background.
                editor.putBoolean(PrefKey.VIP_ACCESS_UNLOCKED.getKey(), true);
                editor.apply();
                Toast.makeText(getActivity(), "Payment successful. All contents unlocked", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Purchase Failed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results not claimed by billingHelper fall through to the default handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void queryInventory() {
        billingHelper.queryInventoryAsync(inventoryListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors from dispose are ignored, and the field is cleared afterwards in either case.
        if (billingHelper != null) try {
            billingHelper.dispose();
        } catch (Exception e) {
        }
        billingHelper = null;
    }
}
