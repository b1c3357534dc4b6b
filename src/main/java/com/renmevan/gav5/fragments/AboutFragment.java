/*
 * Builds the about screen: it styles the host activity's action bar, shows the stored user ID, and
 * wires three buttons that each open an outside page through an ACTION_VIEW intent and then log a
 * select-content event to Firebase Analytics. The Facebook and rating buttons try an app-specific
 * link first and fall back to a web address, so a missing app still lands the user on the page.
 * The host activity must be an AppCompatActivity with a support action bar, because onCreateView
 * casts it and sets the bar's title and colours directly.
 */
package com.renmevan.gav5.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renmevan.gav5.R;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

public class AboutFragment extends Fragment {

    private static final String TAG = AboutFragment.class.getSimpleName();

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_about, container, false);

        // Assigned before any listener is attached, since every click handler below logs through
        // this instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("About");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#045F0E")));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setStackedBackgroundDrawable(new
                ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView helpText = (TextView) fragmentView.findViewById(R.id.helpMsgTV);
        helpText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/incognitype.ttf"));

        // The same auth preferences file the other screens read the user ID from.
        SharedPreferences authPrefs = getActivity().getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);

        TextView uniqueIdText = (TextView) fragmentView.findViewById(R.id.uniqueId);
        // Both the stored ID and the fallback are upper-cased, so with nothing stored the text
        // reads "YOUR UNIQUE ID: NOT AVAILABLE", and a stored lower-case ID is shown in a
        // different case from how it is kept.
        uniqueIdText.setText("YOUR UNIQUE ID: " + authPrefs.getString(PrefKey.USER_UUID.getKey(), "Not Available").toUpperCase());

        Button joinFb = (Button) fragmentView.findViewById(R.id.joinFb);
        joinFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // getPackageInfo throws when the package is not installed, which jumps to the web
                // fallback; catching Exception also sends a failing startActivity there.
                try {
                    //check if FB is installed on the device
                    getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
                    startActivity(intent);
                } catch (Exception ex) {
                    //FB app not usable, so open the page URL instead
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
                        startActivity(intent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                // Logging sits after the try/catch, so the event is recorded whether or not any
                // page opened.
                Bundle bundle = new Bundle();
                // The item ID is the button's numeric view ID turned into text.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, v.getId() + "");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "About Page - Join FB Button");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

        });

        Button joinYT = (Button) fragmentView.findViewById(R.id.joinYT);
        joinYT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Only a web address is tried here; if no activity can show it, the error is
                // printed and nothing opens.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, v.getId() + "");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "About Page - Join YouTube Button");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

        });

        Button rateApp = (Button) fragmentView.findViewById(R.id.rateApp);
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A market link is handled only if a store app is installed; otherwise
                // ActivityNotFoundException leads to the web page. Only that exception is caught
                // here, unlike the Facebook button's broader catch.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.questions")));
                } catch (ActivityNotFoundException anfe) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.questions")));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, v.getId() + "");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "About Page - Rate App Button");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

        });

        return fragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The framework calls this only when the fragment has asked for an options menu with
        // setHasOptionsMenu.
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
