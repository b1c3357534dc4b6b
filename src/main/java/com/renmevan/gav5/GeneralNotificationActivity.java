/*
 * Shows one notification's details passed in through intent extras: a title, an optional image, an
 * HTML body in a WebView and an optional action button. onCreate reads all extras once, keeps the
 * button links and notification ID in fields, logs a view event, and sets up a bottom banner plus,
 * only when opened from a notification, an interstitial ad. onClick later uses the stored links to
 * open the target, and onBackPressed shows the interstitial before leaving if it has finished
 * loading. The pause, resume and destroy callbacks pass the activity lifecycle on to the banner.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renmevan.gav5.app.AppController;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

import java.util.Date;

public class GeneralNotificationActivity extends Activity implements View.OnClickListener {

	/**
	 * Primary target of the button, read from the BUTTON_LINK extra in onCreate.
	 */
	private String buttonLink = null;
	/**
	 * Tried only when no activity can handle the primary link.
	 */
	private String backupButtonLink = null;
	private FirebaseAnalytics analytics;
	private AdView adView;
	private InterstitialAd interstitialAd;
	/**
	 * True when the IS_FROM_NOTIF extra is set; the interstitial is created only in that case, so
	 * interstitialAd is non-null exactly when this is true.
	 */
	private boolean isFromNotification = false;
	private String notificationId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler each time this activity is created; a crash on
		// any thread is logged and passed on to AppController.handOn.
		Thread.setDefaultUncaughtExceptionHandler(
				new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(final Thread t, final Throwable e) {
						Log.e("Error", e.getLocalizedMessage(), e);
						AppController.handOn(t, e);
					}
				});
		analytics = FirebaseAnalytics.getInstance(this);
		setContentView(com.renmevan.gav5.R.layout.general_notif_activity);

		Bundle bundle = getIntent().getExtras();
		isFromNotification = bundle.getBoolean("IS_FROM_NOTIF", false);
		SharedPreferences prefs = getSharedPreferences(PrefFile.AUTH.getFileName(),
				Context.MODE_PRIVATE);

		// Loading starts at creation so the ad has the whole visit to finish before onBackPressed
		// checks isLoaded.
		if (isFromNotification) {
			this.interstitialAd = new InterstitialAd(this);
			this.interstitialAd.setAdUnitId(getString(com.renmevan.gav5.R.string.interstitial_full_screen));

			AdRequest adRequest = new AdRequest.Builder().build();
			this.interstitialAd.loadAd(adRequest);
		}

		adView = (AdView) findViewById(R.id.adView);
		// The banner loads only when the SHOW_BOTTOM_AD_EXP preference equals "true" ignoring
		// case, and a missing key defaults to "true".
		final AdRequest adRequest = new AdRequest.Builder().build();

		//Load Advert Banner
		if (prefs.getString(PrefKey.SHOW_BOTTOM_AD_EXP.getKey(), "true")
				.equalsIgnoreCase("true")) {
			adView.loadAd(adRequest);
		}
		setTitle(getIntent().getExtras().getString("NAME"));
		// setStatusBarColor exists only from API 21; system bar backgrounds must be drawn and
		// translucent status cleared for the color to show.
		if(Build.VERSION.SDK_INT >= 21) {
			Window w = getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.setStatusBarColor(
					this.getResources().getColor(
							com.renmevan.gav5.R.color.notification_bar_color
					)
			);
		}

		TextView name = (TextView) findViewById(com.renmevan.gav5.R.id.name);
		TextView timestamp = (TextView) findViewById(com.renmevan.gav5.R.id.timestamp);
		FeedImageView feedImageView = (FeedImageView) findViewById(com.renmevan.gav5.R.id
				.feedImage1);
		WebView webView = (WebView) findViewById(com.renmevan.gav5.R.id.dataWebView);
		Button button = (Button) findViewById(com.renmevan.gav5.R.id.notifButton);

		button.setOnClickListener(this);

		name.setText(getIntent().getExtras().getString("NAME"));
		// The timestamp is the moment this screen was opened, not a time taken from the extras.
		timestamp.setText(new Date().toString());

		notificationId = getIntent().getExtras().getString("ID");
		String data = getIntent().getExtras().getString("DESC");
		getIntent().getExtras().getString("NAME");
		getIntent().getExtras().getString("FEED_IMAGE");
		// Only "t" in either case turns the button on: "T" shows it, while "true" or a missing
		// extra hides it.
		boolean showButton = getIntent().getExtras().getString("SHOW_BUTTON") != null && getIntent()
				.getExtras().getString("SHOW_BUTTON").equalsIgnoreCase(
						"t") ? true : false;
		String buttonName = getIntent().getExtras().getString("BUTTON_TEXT");

		buttonLink = getIntent().getExtras().getString("BUTTON_LINK");
		backupButtonLink = getIntent().getExtras().getString("BUTTON_BACKUP_LINK");

		// The item name records where the screen was opened from, e.g. "Gen Notif from
		// notification- 42" for an ID of 42.
		final Bundle bundleAnal = new Bundle();
		bundleAnal.putString(FirebaseAnalytics.Param.ITEM_NAME,
				"Gen Notif " + (isFromNotification ?
						"from notification" :
						"while browsing") + "- " + notificationId);
		analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundleAnal);

		if (showButton) {
			button.setVisibility(View.VISIBLE);
			button.setText(buttonName);
		} else {
			button.setVisibility(View.GONE);
		}


		// Feed image
		String img = getIntent().getExtras().getString("FEED_IMAGE");
		// With no FEED_IMAGE extra the image view is hidden; otherwise it loads through
		// AppController's shared image loader, and the observer does nothing on success or error.
		if (img != null) {
			feedImageView.setImageUrl(img, AppController.getInstance().getImageLoader());
			feedImageView.setVisibility(View.VISIBLE);
			feedImageView.setResponseObserver(new FeedImageView.ResponseObserver() {
				@Override
				public void onError() {
				}

				@Override
				public void onSuccess() {
				}
			});
		} else {
			feedImageView.setVisibility(View.GONE);
		}
		// DESC is placed as HTML inside a black page with white text, so any markup it carries is
		// rendered; the translate3d style applies to divs inside the body.
		String summery = "<html><head>";
		summery += "<style>" +
				"body div {-webkit-transform: translate3d(0,0,0);}" +
				"</style></head>";
		summery += "<body bgcolor='#000000'><font color='#ffffff'>" + data + "</font>";
		summery += "</body></html>";
		// A null base URL and history URL load the string directly with no page address.
		webView.loadDataWithBaseURL(null, summery, "text/html", "utf-8", null);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.setScrollContainer(false);

		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps clicked links loading inside this view; its onPageFinished
		// only defers to the default.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		// If no activity handles BUTTON_LINK, BUTTON_BACKUP_LINK is tried and any failure there is
		// only printed; the click is logged to analytics in every case, with the notification ID
		// as item ID.
		if ((v.getId()) == (com.renmevan.gav5.R.id.notifButton)) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buttonLink)));
			} catch (ActivityNotFoundException e) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(backupButtonLink)));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, notificationId);
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
					"General Notif - Notif Button: " + notificationId);
			analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}

	@Override
	public void onPause() {
		// The banner pauses before the activity does, resumes after it, and is destroyed before
		// it.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Called when returning to the activity
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Called before the activity is destroyed
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(isFromNotification) {
			// interstitialAd exists here because onCreate created it under the same flag; the ad
			// shows only if loading finished, and the activity closes either way.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
		super.onBackPressed();
	}
}
