/*
 * Shows a fixed privacy policy web page in a WebView with JavaScript enabled, under a progress
 * dialog that stays up until a page load finishes. Tapped links load in the same WebView. A load
 * error shows a toast and an alert dialog with the error text, unless the fragment is no longer
 * attached. onDestroyView dismisses the progress dialog.
 */
package com.renmevan.gav5.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renmevan.gav5.R;

public class PrivacyFragment extends Fragment {
    private static final String TAG = PrivacyFragment.class.getSimpleName();
    /**
     * Kept in a field so that both onPageFinished and onDestroyView can dismiss the dialog this
     * view opened.
     */
    private ProgressDialog progressDialog;

    /**
     * Builds the view and loads the privacy policy page.
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return view
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_privacy, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Privacy Policy");

        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#045F0E")));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        WebView webView = (WebView) view.findViewById(R.id.ppWebView);
        String url = "https://sites.example/view/app/privacy-policy";

        // Enable JavaScript in the web view.
        webView.getSettings().setJavaScriptEnabled(true);

        // Scrollbars are drawn over the page content instead of taking up their own space.
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Built once per view and reused for every error; each error overwrites its title, message
        // and button.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // Shown before the load starts and dismissed by onPageFinished or onDestroyView, whichever
        // comes first.
        progressDialog = ProgressDialog.show(getActivity(), "Privacy Policy",
                "Loading...");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "Processing webview url click...");
                // Loading the link here and returning true keeps every tapped link inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "Finished loading URL: " + url);
                // Only the first finished page finds the dialog still showing; later finishes,
                // such as after a followed link, do nothing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Error: " + description);
                // A screen that was left shows nothing.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), "Oh no! Failed to load our privacy policy. " +
                        "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                // The button has no action of its own; tapping it simply closes the dialog.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                alertDialog.show();
            }
        });
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Adds the items of the main menu resource to the options menu before the default handling
        // runs.
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not stay on screen after the view is gone.
        progressDialog.dismiss();
        super.onDestroyView();
    }
}
