package com.renmevan.gav5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    @Test
    public void newUserGoesFromVideoThroughBriefingToHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SharedPreferences prefs = splash.getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);
        assertNotNull(prefs.getString(PrefKey.USER_UUID.getKey(), null));
        VideoView video = splash.findViewById(R.id.splashVV);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/raw/" + R.raw.intro));
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        Activity terminal = startNext(splash);
        Button continueButton = terminal.findViewById(R.id.terminalButton);
        for (int stage = 0; stage < 3; stage++) {
            waitFor(() -> continueButton.getVisibility() == View.VISIBLE);
            continueButton.performClick();
        }
        assertTrue(prefs.getBoolean(PrefKey.BRIEFING_DONE.getKey(), false));
        assertTrue(prefs.getBoolean(PrefKey.IS_REGISTERED.getKey(), false));
        assertEquals("5", prefs.getString(PrefKey.HOWTO_COUNT.getKey(), null));

        Activity main = startNext(terminal);
        assertEquals("Home", main.getActionBar().getTitle());
    }
}
