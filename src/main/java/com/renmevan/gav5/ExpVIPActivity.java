/*
 * Shows an expanded VIP item from intent extras with a reduced set of parts: title, time, feed
 * image, an optional call-to-action button, and a page loaded into a JavaScript-enabled WebView.
 * onCreate reads the extras, loads the bottom banner when the stored preference allows it, and
 * starts the page load; the page client hides the progress bar when loading finishes. The only
 * click handled is the call-to-action button, which opens its primary link and falls back to the
 * backup link. The banner follows the activity's pause, resume and destroy calls; no analytics or
 * interstitial ad is used.
 */
package com.renmevan.gav5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renmevan.gav5.app.AppController;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

public class ExpVIPActivity extends Activity implements View.OnClickListener {

    /**
     * Shown just before loadUrl and hidden by the page client once the WebView reports that the
     * page has finished.
     */
    private ProgressBar progressBar = null;
    private AdView adView;
    /**
     * Copied from the BUTTON_LINK and BUTTON_BACKUP_LINK extras in onCreate and read only when the
     * call-to-action button is clicked; either is null when its extra is absent.
     */
    private String buttonLink = null;
    private String buttonBackupLink = null;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the default handler for every thread in the process; an uncaught throwable is
        // logged and then handed on to the process's own handler.
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(final Thread t, final Throwable e) {
                        Log.e("Error", e.getLocalizedMessage(), e);
                        AppController.handOn(t, e);
                    }
                }
        );

        setContentView(R.layout.vip_feed_expanded);

        SharedPreferences authPref = getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);

        // Look up the AdView as a resource and load a request.
        adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder()
                .build();

        // There is no DISABLE_ADS switch on this screen, so only this stored flag decides on the
        // request. It is compared ignoring case, and a missing key defaults to "true", which loads
        // the banner.
        final String showAd = authPref.getString(PrefKey.SHOW_BOTTOM_AD_EXP.getKey(), "true");

        if (showAd.equalsIgnoreCase("true")) {
            adView.loadAd(adRequest);
        }

        setTitle(getIntent().getExtras().getString("NAME"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Make sure that the activity draws the navigation and status bars
            final Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            final int notificationBarColor = getResources().getColor(R.color.notification_bar_color);

            // Set the window's status bar color
            window.setStatusBarColor(notificationBarColor);
        }

        final TextView nameTextView = (TextView) findViewById(R.id.name);
        final TextView timeTextView = (TextView) findViewById(R.id.timestamp);
        final FeedImageView feedImageView = (FeedImageView) findViewById(R.id.feedImage1);

        // The WebView is only a local here, so the lifecycle methods below never pause, resume or
        // destroy it.
        final WebView webView = (WebView) findViewById(R.id.dataWebView);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        final Button showButton = (Button) findViewById(R.id.notifButton);
        showButton.setOnClickListener(this);

        nameTextView.setText(getIntent().getExtras().getString("NAME"));

        final String time = getIntent().getExtras().getString("TIME");

        // A missing or empty TIME removes the timestamp row from the layout.
        if (time != null && !time.equals("")) {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(time);
        } else {
            timeTextView.setVisibility(View.GONE);
        }

        final String newsId = getIntent().getExtras().getString("ID");

        final String newsName = getIntent().getExtras().getString("DESC");
        final String newsTitle = getIntent().getExtras().getString("NAME");
        final String profilePic = getIntent().getExtras().getString("FEED_IMAGE");

        boolean showNotifButton = false;

        // The button counts as on only when SHOW_BUTTON equals "t" ignoring case; any other value
        // or a missing extra keeps it hidden.
        if (getIntent().getExtras().getString("SHOW_BUTTON") != null) {
            showNotifButton = getIntent().getExtras().getString("SHOW_BUTTON").equalsIgnoreCase("t");
        }

        final String buttonText = getIntent().getExtras().getString("BUTTON_TEXT");
        buttonLink = getIntent().getExtras().getString("BUTTON_LINK");
        buttonBackupLink = getIntent().getExtras().getString("BUTTON_BACKUP_LINK");

        if (showNotifButton) {
            showButton.setVisibility(View.VISIBLE);
            showButton.setText(buttonText);
        } else {
            showButton.setVisibility(View.GONE);
        }

        final String imageUrl = getIntent().getExtras().getString("FEED_IMAGE");

        // With no FEED_IMAGE extra the image view is removed from the layout; otherwise the shared
        // image loader fetches it and both observer callbacks do nothing.
        if (imageUrl != null) {
            feedImageView.setImageUrl(imageUrl, AppController.getInstance().getImageLoader());
            feedImageView.setVisibility(View.VISIBLE);
            feedImageView.setResponseObserver(new FeedImageView.ResponseObserver() {
                @Override
                public void onError() {}
                @Override
                public void onSuccess() {}
            });
        } else {
            feedImageView.setVisibility(View.GONE);
        }

        final String dataString = getIntent().getExtras().getString("DATA_URL");

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setScrollContainer(false);

        webView.getSettings().setJavaScriptEnabled(true);

        // No cache mode is set, so the WebView keeps its default caching for this page.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        progressBar.setVisibility(View.VISIBLE);

        webView.loadUrl(dataString);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        // Any options item, including the home/up item, closes the activity.
        finish();

        return true;
    }

    @Override
    public void onClick(@NonNull final View v) {
        // If no app can handle the primary link, the backup link is tried; a failure of the backup
        // is printed and ignored, so the tap then does nothing visible.
        if (v.getId() == R.id.notifButton){
            try {
                final Intent secondIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonLink));
                startActivity(secondIntent);
            } catch (final ActivityNotFoundException e) {
                try {
                    final Intent secondIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonBackupLink));
                    startActivity(secondIntent);
                } catch (final Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Plain default back behaviour; unlike the news screen, no ad is shown before closing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
