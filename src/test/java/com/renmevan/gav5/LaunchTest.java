/*
 * Covers the launch path. The splash activity plays the intro video until the briefing is done,
 * and after that it hands straight to TerminalSplashActivity. A full device launch must end on the
 * home screen with the user id, briefing and registration stored. The briefing screen must show
 * the common error when its config can't be fetched or isn't JSON.
 */
package com.renmevan.gav5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.renmevan.gav5.fragments.HomeFragment;
import com.renmevan.news.prefs.LastTimestamp;
import com.renmevan.news.prefs.PrefKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    @Test
    public void newUserGoesFromVideoThroughBriefingToHome() throws Exception {
        MainActivity main = launchAsDevice();
        assertNotNull(prefs().getString(PrefKey.USER_UUID.getKey(), null));
        assertTrue(prefs().getBoolean(PrefKey.BRIEFING_DONE.getKey(), false));
        assertTrue(prefs().getBoolean(PrefKey.IS_REGISTERED.getKey(), false));
        // The how-to count is stored as the string "5", not as a number.
        assertEquals("5", prefs().getString(PrefKey.HOWTO_COUNT.getKey(), null));
        // LastTimestamp must have moved past 41230 by the end of the launch.
        assertTrue(LastTimestamp.timestamp > 41230);
        assertTrue(shownFragment(main) instanceof HomeFragment);
        assertEquals("Home", main.getActionBar().getTitle());
    }

    @Test
    public void splashPlaysTheIntroVideoUntilTheBriefingIsDoneThenSkipsIt() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = first.findViewById(R.id.splashVV);
        // The expected video path is built from the package name and the numeric id of the raw
        // intro resource, not from its name.
        assertEquals("android.resource://com.renmevan.gav5/raw/" + R.raw.intro, shadowOf(video).getVideoPath());
        // While the briefing is not done, the splash stays on the video and starts nothing yet.
        assertNull(shadowOf(first).getNextStartedActivity());

        prefs().edit().putBoolean(PrefKey.BRIEFING_DONE.getKey(), true).commit();
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Once BRIEFING_DONE is true, a new splash starts TerminalSplashActivity at once and
        // finishes itself.
        assertEquals(TerminalSplashActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void briefingShowsTheCommonErrorAndGoesOnWhenTheConfigDoesNotLoad() {
        // Without a stored user id the content server serves nothing.
        TerminalSplashActivity terminal = Robolectric.buildActivity(TerminalSplashActivity.class).setup().get();
        TextView progress = terminal.findViewById(R.id.progressTV);
        // Two waits are needed: first for the error text, then for the terminal button to become
        // visible so the user can go on.
        waitFor(() -> terminal.getString(R.string.common_error).equals(progress.getText().toString()));
        waitFor(() -> terminal.findViewById(R.id.terminalButton).getVisibility() == View.VISIBLE);

        // A page that is not JSON, as a proxy's error page, is no config either.
        prefs().edit().putString(PrefKey.USER_UUID.getKey(), USER).commit();
        // With a user id now stored the request is served, so the HTML page tests the parse
        // failure and not the missing id.
        ContentServer.answerWithPage("<html><body>Bad Gateway</body></html>");
        TerminalSplashActivity again = Robolectric.buildActivity(TerminalSplashActivity.class).setup().get();
        TextView progressAgain = again.findViewById(R.id.progressTV);
        waitFor(() -> again.getString(R.string.common_error).equals(progressAgain.getText().toString()));
    }
}
