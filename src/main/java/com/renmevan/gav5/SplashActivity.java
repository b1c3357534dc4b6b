/*
 * Entry splash screen: on first launch it stores a random UUID under USER_UUID in the AUTH
 * preferences. It then goes straight to TerminalSplashActivity when IS_REGISTERED or BRIEFING_DONE
 * is set, or plays the intro video and moves there when playback completes. Any exception during
 * this setup also jumps straight to the terminal splash.
 */
package com.renmevan.gav5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renmevan.gav5.app.AppController;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

import java.util.UUID;

/**
 * Implements the completion callback so this activity can register itself on the video view.
 */
public class SplashActivity extends Activity implements MediaPlayer.OnCompletionListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
            @Override
            public void uncaughtException(Thread thread, Throwable throwable)
            {
                //Handle exception
                Log.e("Error", throwable.getLocalizedMessage(), throwable);
                AppController.handOn(thread, throwable);
            }
        });
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // requestWindowFeature must be called before setContentView, so the window setup comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash1);
		
		SharedPreferences prefs = getSharedPreferences(
                PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);
		try {
			// A UUID is created only when none is stored, so the same id survives later launches;
			// TerminalSplashActivity sends it with its config request.
			if(prefs.getString(PrefKey.USER_UUID.getKey(),null) == null ) {
				SharedPreferences.Editor editor = prefs.edit();
				// save the user uuid
				String uuid = UUID.randomUUID().toString();
				editor.putString(PrefKey.USER_UUID.getKey(), uuid);
				editor.apply();
			}
			// Either flag means the briefing was already seen, so the video is skipped.
			if(prefs != null && (prefs.getBoolean(PrefKey.IS_REGISTERED.getKey(),false) || prefs.getBoolean(PrefKey.BRIEFING_DONE.getKey(),false))) {
				launchTerminalSplash();
			} else {
				// play the video
				VideoView vv = (VideoView) findViewById(R.id.splashVV);
				// The path joins the package name with the numeric raw resource id of the intro
				// video.
				vv.setVideoPath("android.resource://com.renmevan.gav5/raw/" + R.raw.intro);
				vv.start();
				vv.setOnCompletionListener(this);
			}
		} catch(Exception e) {
			launchTerminalSplash();
			e.printStackTrace();
		}
	}

	/**
	 * Override the on Completion to jump to the TerminalSplash activity
	 * */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		launchTerminalSplash();
	}

	private void launchTerminalSplash() {
		// start the terminal splash activity
		Intent intent = new Intent(this, TerminalSplashActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack, so Back does not return to it.
		finish();
	}
}
