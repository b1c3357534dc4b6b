/*
 * Shows one how-to article whose title, time, view count, image, description and page URL arrive
 * as intent extras, loads the page into a WebView and records when the article was opened.
 * onCreate sets up ads from the DISABLE_ADS and IS_FROM_NOTIF extras and a stored preference,
 * fills the views and logs a view_item event to Firebase Analytics. onClick routes the share,
 * like, custom-link and video buttons to external intents, each followed by a select_content
 * event. The lifecycle methods forward pause, resume and destroy to the banner ad and the WebView,
 * and back navigation may show an interstitial first.
 */
package com.renmevan.gav5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExpHowToActivity extends Activity implements View.OnClickListener {
    private AdView adView;
    /**
     * Created only when the activity is opened from a notification; onBackPressed relies on
     * fromNotification to guard its use.
     */
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;
    private ProgressBar progressBar = null;
    /**
     * Primary and fallback targets for the optional extra button, read from BUTTON_LINK and
     * BUTTON_BACKUP_LINK.
     */
    private String buttonLink = null;
    private String backupLink = null;
    /**
     * Taken from the ID extra; it is the key for the last-opened time and the item_id of every
     * click event.
     */
    private String articleId = null;
    private boolean fromNotification = false;
    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so an uncaught exception on any thread is
        // logged here and passed to AppController.handOn.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e("Error", e.getLocalizedMessage(), e);
                AppController.handOn(thread, e);
            }
        });
        this.analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.howto_feed_expanded);
        // getExtras() is dereferenced without a null check throughout, so the launching intent
        // must carry an extras bundle.
        this.fromNotification = getIntent().getExtras().getBoolean("IS_FROM_NOTIF", false);
        boolean disableAds = getIntent().getExtras().getBoolean("DISABLE_ADS", false);
        SharedPreferences statusPrefs = getSharedPreferences(PrefFile.AUTH.getFileName(), 0);
        // The interstitial is requested here so that it may already be loaded when the user
        // presses back.
        if (this.fromNotification) {
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        if (!disableAds) {
            this.adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The banner loads only when ads are not disabled and the stored flag equals "true"
            // ignoring case; a missing flag defaults to "true", so the ad shows unless the flag is
            // set to something else.
            if (statusPrefs.getString(PrefKey.SHOW_BOTTOM_AD_EXP.getKey(), "true").equalsIgnoreCase("true")) {
                this.adView.loadAd(adRequest);
            }
        }
        setTitle(getIntent().getExtras().getString("NAME"));
        // Status bar colouring is applied only on API 21 and later, where setStatusBarColor
        // exists.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.clearFlags(67108864);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color));
        }
        TextView name = (TextView) findViewById(R.id.name);
        TextView timestamp = (TextView) findViewById(R.id.timestamp);
        TextView totalViews = (TextView) findViewById(R.id.totalViews);
        FeedImageView feedImageView = (FeedImageView) findViewById(R.id.feedImage1);
        this.webView = (WebView) findViewById(R.id.dataWebView);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        ((Button) findViewById(R.id.buttonShareUrl)).setOnClickListener(this);
        ((Button) findViewById(R.id.buttonLikeUrl)).setOnClickListener(this);
        Button notifButton = (Button) findViewById(R.id.notifButton);
        notifButton.setOnClickListener(this);
        ((Button) findViewById(R.id.buttonYouTube)).setOnClickListener(this);
        name.setText(getIntent().getExtras().getString("NAME"));
        String timeStr = getIntent().getExtras().getString("TIME");
        // A null or empty TIME extra sets visibility 8 and leaves the text unset; any other value
        // sets visibility 0 and shows the text.
        if (timeStr == null || timeStr.equals("")) {
            timestamp.setVisibility(8);
        } else {
            timestamp.setVisibility(0);
            timestamp.setText(timeStr);
        }
        // getLong returns 0 when TOTAL_VIEWS is absent, which gives "0 users read this article".
        totalViews.setText(getIntent().getExtras().getLong("TOTAL_VIEWS") + " users read this article");
        this.articleId = getIntent().getExtras().getString("ID");
        String postText = getIntent().getExtras().getString("DESC");
        String title = getIntent().getExtras().getString("NAME");
        String fileName = getIntent().getExtras().getString("FEED_IMAGE");
        boolean showButton = false;
        // Only a SHOW_BUTTON value of "t" or "T" enables the extra button; null or any other value
        // leaves showButton false.
        if (getIntent().getExtras().getString("SHOW_BUTTON") != null && getIntent().getExtras().getString("SHOW_BUTTON").equalsIgnoreCase("t")) {
            showButton = true;
        }
        String buttonText = getIntent().getExtras().getString("BUTTON_TEXT");
        this.buttonLink = getIntent().getExtras().getString("BUTTON_LINK");
        this.backupLink = getIntent().getExtras().getString("BUTTON_BACKUP_LINK");
        String url = getIntent().getExtras().getString("DATA_URL");
        Bundle bundle = new Bundle();
        // For example, opening article 42 from a notification logs item_name "How To from
        // notification - 42".
        Object[] formatArgs = new Object[2];
        formatArgs[0] = this.fromNotification ? "from notification" : "while browsing";
        formatArgs[1] = this.articleId;
        bundle.putString("item_name", String.format("How To %s - %s", formatArgs));
        this.analytics.logEvent("view_item", bundle);
        if (showButton) {
            notifButton.setVisibility(0);
            notifButton.setText(buttonText);
        } else {
            notifButton.setVisibility(8);
        }
        // Without a FEED_IMAGE extra, no image request is made.
        if (fileName != null) {
            feedImageView.setImageUrl(fileName, AppController.getInstance().getImageLoader());
            feedImageView.setVisibility(0);
            feedImageView.setResponseObserver(new FeedImageView.ResponseObserver() {
                @Override
                public void onError() {
                }

                @Override
                public void onSuccess() {
                }
            });
        } else {
            feedImageView.setVisibility(8);
        }
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.webView.setScrollContainer(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ExpHowToActivity.this.progressBar.setVisibility(8);
            }
        });
        // The progress bar is set visible just before loadUrl and changed again in onPageFinished,
        // so it covers the page load.
        this.progressBar.setVisibility(0);
        this.webView.loadUrl(url);
        // Remember when this article was last opened.
        if (this.articleId != null && !this.articleId.equals("")) {
            SharedPreferences.Editor howToEditor = getSharedPreferences(PrefFile.HOW_TOS_PROGRESS.getFileName(), 0).edit();
            howToEditor.putString(this.articleId, new SimpleDateFormat("ddMMyyyy H:mm:ss").format(new Date()));
            howToEditor.apply();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, including the home button, closes the activity.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonShareUrl) {
            try {
                Intent sharingIntent = new Intent("android.intent.action.SEND");
                sharingIntent.addFlags(524288);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra("android.intent.extra.SUBJECT", getIntent().getExtras().getString("NAME"));
                String finalUrl = getIntent().getExtras().getString("DATA_URL");
                // Keeps only the text after the last slash of DATA_URL, so "a/b/c" gives "c"; a
                // URL with no slash yields the whole string because lastIndexOf returns -1.
                String urlSlug = finalUrl.substring(finalUrl.lastIndexOf("/") + 1, finalUrl.length());
                sharingIntent.putExtra("android.intent.extra.TEXT", getIntent().getExtras().getString("DESC") + " \n \n More Info on : https://articles.example/contents/" + urlSlug + " \n\n Download 'The Geek App Reloaded By Example Studio' from Google Play. The world's best handbook for Security Experts with 1 Million+ downloads. ");
                startActivity(Intent.createChooser(sharingIntent, "Share"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The event is logged whether or not the share chooser started.
            Bundle bundle = new Bundle();
            bundle.putString("item_id", this.articleId);
            bundle.putString("item_name", "How To Page - Share Content Button");
            this.analytics.logEvent("select_content", bundle);
        } else if (v.getId() == R.id.buttonLikeUrl) {
            try {
                // getPackageInfo throws when the com.facebook.katana package is not installed,
                // which sends the flow to the web page fallback.
                getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://page/000000000000000")));
            } catch (Exception e2) {
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/ExampleStudio")));
                } catch (Exception e3) {
                    // If the web fallback also fails, the exception from the first attempt is the
                    // one printed.
                    e2.printStackTrace();
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("item_id", this.articleId);
            bundle.putString("item_name", "How To Page - Facebook Like Button");
            this.analytics.logEvent("select_content", bundle);
        } else if (v.getId() == R.id.notifButton) {
            try {
                // Only ActivityNotFoundException triggers the backup link; any other exception
                // from the primary link propagates out of onClick.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.buttonLink)));
            } catch (ActivityNotFoundException e4) {
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.backupLink)));
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
            Bundle bundle2 = new Bundle();
            bundle2.putString("item_id", this.articleId);
            bundle2.putString("item_name", String.format("How To Page - Notif Button: %s", new Object[]{this.articleId}));
            this.analytics.logEvent("select_content", bundle2);
        } else if (v.getId() == R.id.buttonYouTube) {
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID")));
            } catch (Exception e6) {
                e6.printStackTrace();
            }
            Bundle bundle3 = new Bundle();
            bundle3.putString("item_id", this.articleId);
            bundle3.putString("item_name", "How To Page - Youtube Link Button");
            this.analytics.logEvent("select_content", bundle3);
        }
    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
        // WebView.onPause is invoked reflectively; failures are ignored.
        try {
            // WebView.onPause is looked up by name and called with no arguments; any of the four
            // caught reflection exceptions is ignored, so onPause still completes.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(this.webView, (Object[]) null);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e2) {
        } catch (InvocationTargetException e3) {
        } catch (IllegalAccessException e4) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
        // webView is assigned in onCreate, so this call relies on onCreate having completed.
        this.webView.onResume();
    }

    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        // The banner is destroyed first and the WebView next, both before super.onDestroy.
        this.webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // fromNotification is checked first because interstitialAd exists only in that case; the
        // short-circuit keeps a null ad from being touched. The activity closes whether or not the
        // ad is shown.
        if (this.fromNotification && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
        super.onBackPressed();
    }
}
