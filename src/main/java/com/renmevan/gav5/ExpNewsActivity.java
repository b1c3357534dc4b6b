/*
 * Shows one expanded news item whose content all arrives as extras on the launching intent: title,
 * time, view count, feed image, an optional call-to-action button, and a page URL loaded into a
 * JavaScript-enabled WebView. onCreate reads those extras, sets up ads and analytics, and starts
 * the page load. onClick sends each of the four buttons to its own intent (share, social page,
 * call-to-action link, video channel) and logs every tap as an analytics event. The banner and the
 * WebView follow the activity's pause, resume and destroy calls. An interstitial is loaded only
 * when the item was opened from a notification, and it is shown on back.
 */
package com.renmevan.gav5;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renmevan.gav5.app.AppController;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

import java.lang.reflect.InvocationTargetException;

public class ExpNewsActivity extends Activity implements View.OnClickListener {

    /**
     * Made visible just before loadUrl and hidden by the page client's onPageFinished, so it spans
     * the whole page load.
     */
    private ProgressBar progressBar = null;
    private AdView adView;
    /**
     * Primary and fallback targets for the call-to-action button, copied from the BUTTON_LINK and
     * BUTTON_BACKUP_LINK extras in onCreate and read in onClick; either is null when its extra is
     * absent.
     */
    private String buttonLink = null;
    private String buttonBackupLink = null;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Taken from the ID extra and attached as the item id to the analytics events this activity
     * logs.
     */
    private String newsId = null;

    /**
     * Set from IS_FROM_NOTIF; it decides both whether the interstitial is created and whether
     * onBackPressed may show it.
     */
    private boolean fromNotification = false;

    /**
     * Created only when fromNotification is true and left null otherwise, so any use must first
     * check fromNotification.
     */
    private InterstitialAd interstitialAd;

    /**
     * Held as a field so that onPause, onResume and onDestroy can reach the same WebView that
     * onCreate set up.
     */
    private WebView webView = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the default handler for every thread in the process, not just this activity. An
        // uncaught throwable is logged and then handed on to the process's own handler.
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(final Thread t, final Throwable e) {
                        Log.e("Error", e.getLocalizedMessage(), e);
                        AppController.handOn(t, e);
                    }
                }
        );

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.news_feed_expanded);

        // Every read of the launching intent in this activity calls getExtras directly, so the
        // intent is expected to carry an extras bundle.
        fromNotification = getIntent().getExtras().getBoolean("IS_FROM_NOTIF", false);

        // When DISABLE_ADS is true the banner is never looked up and adView stays null, which is
        // why the lifecycle methods check it before use.
        final boolean asd = getIntent().getExtras().getBoolean("DISABLE_ADS", false);

        SharedPreferences authPref = getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);

        // The interstitial request starts here so it can finish loading while the reader is on the
        // page; it is only shown later, in onBackPressed.
        if (fromNotification) {
            interstitialAd = new InterstitialAd(this);

            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

            final AdRequest adRequest = new AdRequest.Builder()
                    .build();

            interstitialAd.loadAd(adRequest);
        }

        if (!asd) {
            // Look up the AdView as a resource and load a request.
            adView = (AdView) findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // The stored flag is a string compared ignoring case, so "TRUE" also loads the banner
            // and a missing key defaults to "true"; any other value, such as "false" or "no",
            // leaves the banner without a request.
            final String showAd = authPref.getString(PrefKey.SHOW_BOTTOM_AD_EXP.getKey(), "true");

            if (showAd.equalsIgnoreCase("true")) {
                adView.loadAd(adRequest);
            }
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
        final TextView name = (TextView) findViewById(R.id.totalViews);
        final FeedImageView feedImageView = (FeedImageView) findViewById(R.id.feedImage1);

        webView = (WebView) findViewById(R.id.dataWebView);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        final Button shareButton = (Button) findViewById(R.id.buttonShareUrl);
        shareButton.setOnClickListener(this);

        final Button likeButton = (Button) findViewById(R.id.buttonLikeUrl);
        likeButton.setOnClickListener(this);

        final Button showButton = (Button) findViewById(R.id.notifButton);
        showButton.setOnClickListener(this);

        final Button youTubeButton = (Button) findViewById(R.id.buttonYouTube);
        youTubeButton.setOnClickListener(this);

        nameTextView.setText(getIntent().getExtras().getString("NAME"));

        final String time = getIntent().getExtras().getString("TIME");

        // A missing or empty TIME removes the timestamp row from the layout instead of showing a
        // blank line.
        if (time != null && !time.equals("")) {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(time);
        } else {
            timeTextView.setVisibility(View.GONE);
        }

        // getLong gives 0 when TOTAL_VIEWS is absent, so the label then reads "0 users read this
        // news".
        name.setText(getIntent().getExtras().getLong("TOTAL_VIEWS") + " " + "users read this news");

        newsId = getIntent().getExtras().getString("ID");

        final String newsName = getIntent().getExtras().getString("DESC");
        final String newsTitle = getIntent().getExtras().getString("NAME");
        final String profilePic = getIntent().getExtras().getString("FEED_IMAGE");

        boolean showNotifButton = false;

        // The button counts as on only when SHOW_BUTTON equals "t" ignoring case; values such as
        // "true" or "yes" leave it hidden.
        if (getIntent().getExtras().getString("SHOW_BUTTON") != null) {
            showNotifButton = getIntent().getExtras().getString("SHOW_BUTTON").equalsIgnoreCase("t");
        }

        final String buttonText = getIntent().getExtras().getString("BUTTON_TEXT");
        buttonLink = getIntent().getExtras().getString("BUTTON_LINK");
        buttonBackupLink = getIntent().getExtras().getString("BUTTON_BACKUP_LINK");

        Bundle param = new Bundle();
        // The item name records how the item was reached and its id, e.g. "News from notification
        // - 42" for id 42 opened from a notification.
        param.putString(FirebaseAnalytics.Param.ITEM_NAME, "News " + (fromNotification ? "from notification" : "while browsing") + " - " + newsId);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, param);

        if (showNotifButton) {
            showButton.setVisibility(View.VISIBLE);
            showButton.setText(buttonText);
        } else {
            showButton.setVisibility(View.GONE);
        }

        final String imageUrl = getIntent().getExtras().getString("FEED_IMAGE");

        // With no FEED_IMAGE extra the image view is removed from the layout; otherwise the shared
        // image loader fetches it, and both observer callbacks do nothing.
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

        // LOAD_NO_CACHE makes every opening of the item fetch the page from the network rather
        // than from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        // The client above hides this bar when the page finishes loading.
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
        if (v.getId() == R.id.buttonShareUrl) {
            try {
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getIntent().getExtras().getString("NAME"));

                final String dataURL = getIntent().getExtras().getString("DATA_URL");
                // Only the part of DATA_URL after its last slash is reused, e.g. ".../x/item7"
                // gives "item7"; with no slash, lastIndexOf returns -1 and the whole string is
                // kept. Any exception in this block is printed and swallowed, and the analytics
                // event below is still logged.
                final String contentName = dataURL.substring(dataURL.lastIndexOf("/") + 1, dataURL.length());

                final String mailContent = getIntent().getExtras().getString("DESC") + " \n" + " \n More Info on : "
                        + "https://sample-studio.example/contents/" + (contentName) + " \n" + "\n Download 'Security Handbook Plus by Sample Studio' from Google Play. The world's best handbook for Security Experts with 1 Million+ downloads. ";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailContent);

                startActivity(Intent.createChooser(shareIntent, "Share"));
            } catch (final Exception e) {
                e.printStackTrace();
            }

            final Bundle param = new Bundle();
            param.putString(FirebaseAnalytics.Param.ITEM_ID, newsId);
            param.putString(FirebaseAnalytics.Param.ITEM_NAME, "News Page - Share Content Button");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param);
        } else if (v.getId() == R.id.buttonLikeUrl) {
            try {
                // getPackageInfo throws when the named package is not installed, which sends
                // control to the catch and opens the web page link instead.
                getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                final Intent secondIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID"));
                startActivity(secondIntent);
            } catch (final Exception e) {
                e.printStackTrace();
                try {
                    final Intent secondIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SampleStudio"));
                    startActivity(secondIntent);
                } catch (final Exception e1) {
                    e1.printStackTrace();
                }
            }

            final Bundle param = new Bundle();
            param.putString(FirebaseAnalytics.Param.ITEM_ID, newsId);
            param.putString(FirebaseAnalytics.Param.ITEM_NAME, "News Page - Facebook Like Button");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param);
        } else if (v.getId() == R.id.notifButton){
            // Only ActivityNotFoundException, raised when no app can handle the primary link,
            // falls back to the backup link; other exceptions from this block are not caught here.
            try {
                final Intent secondIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonLink));
                startActivity(secondIntent);

            } catch (final ActivityNotFoundException e) {
                e.printStackTrace();
                try {
                    final Intent secondIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonBackupLink));
                    startActivity(secondIntent);
                } catch (final Exception e1) {
                    e1.printStackTrace();
                }
            }

            final Bundle param = new Bundle();
            param.putString(FirebaseAnalytics.Param.ITEM_ID, newsId);
            param.putString(FirebaseAnalytics.Param.ITEM_NAME, "News Page - Notif Button: " + newsId);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param);
        } else if (v.getId() == R.id.buttonYouTube) {
            try {
                final Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID"));
                startActivity(youtubeIntent);
            } catch (final Exception e) {
                e.printStackTrace();
            }

            final Bundle param = new Bundle();
            param.putString(FirebaseAnalytics.Param.ITEM_ID, newsId);
            param.putString(FirebaseAnalytics.Param.ITEM_NAME, "News Page - Youtube Link Button");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param);
        }
    }

    @Override
    public void onPause() {
        // adView is null when the DISABLE_ADS extra was set.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();

        try {
            // WebView.onPause is called reflectively, and every reflection failure is ignored so
            // that pausing the activity does not fail because of it.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (final ClassNotFoundException e) {
            // nothing
        } catch (final NoSuchMethodException e) {
            // nothing
        } catch (final IllegalAccessException e) {
            // nothing
        } catch (final InvocationTargetException e) {
            // nothing
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        // Direct counterpart of the reflective WebView.onPause call made in onPause.
        webView.onResume();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // The banner and the page are destroyed before super.onDestroy runs.
        if (adView != null) {
            adView.destroy();
        }

        webView.destroy();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // fromNotification is checked first so that interstitialAd, which is null for items not
        // opened from a notification, is never dereferenced; an ad that has not finished loading
        // is skipped.
        if (fromNotification && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        // The activity closes whether or not the interstitial was shown.
        super.onBackPressed();
    }
}
