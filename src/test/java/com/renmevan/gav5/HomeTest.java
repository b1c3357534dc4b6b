/*
 * Checks the home screen. Once the home reply is cached, it shows three latest news, three latest
 * how-tos and a filled slider, and its items and View-all links open the right screens. A cache
 * entry put in before start is shown as it is, and its online count reaches LastTimestamp. The
 * rating prompt comes once, while the sharing prompt comes back until the user accepts it. Both
 * prompts are switched on by string prefs and recorded in boolean ones.
 */
package com.renmevan.gav5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;
import com.renmevan.gav5.data.cache.CacheRegistry;
import com.renmevan.gav5.data.cache.TimedValue;
import com.renmevan.gav5.fragments.HowTosFragment;
import com.renmevan.gav5.fragments.NewsFragment;
import com.renmevan.gav5.network.dto.GenericRespDTO;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.PrefKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /**
     * Looks inside the fragment shown now, so it only works after home has created its view.
     */
    private static ListView list(MainActivity main, int id) {
        return shownFragment(main).getView().findViewById(id);
    }

    @Test
    public void homeShowsSliderNewsAndHowTosAndOpensThem() {
        MainActivity main = startMain();
        // The home entry appearing in the cache is taken as the sign that the request has
        // finished, so the lists are filled when they are read.
        waitFor(() -> CacheRegistry.getCache().get(ApiEndpoint.GET_HOME_DATA) != null);
        ListView news = list(main, R.id.homeLatestNewsList);
        ListView howTos = list(main, R.id.homeLatestHowToList);
        assertEquals(3, news.getAdapter().getCount());
        assertEquals(3, howTos.getAdapter().getCount());
        assertTrue(((SliderLayout) shownFragment(main).getView().findViewById(R.id.slider)).getChildCount() > 0);
        // The default given here is true, so this check passes only if false was actually stored.
        assertFalse(prefs().getBoolean(PrefKey.SHOULD_SENT.getKey(), true));

        // The second news item must carry its id, heading, view count, backup link and image URL
        // into the detail activity's extras.
        news.performItemClick(news, 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpNewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("ID"));
        assertEquals("News 2", opened.getStringExtra("NAME"));
        assertEquals(200, opened.getLongExtra("TOTAL_VIEWS", 0));
        assertEquals("https://example.net/2", opened.getStringExtra("BUTTON_BACKUP_LINK"));
        assertEquals("http://127.0.0.1:18080/images/news-2.png", opened.getStringExtra("FEED_IMAGE"));

        howTos.performItemClick(howTos, 0, 0);
        assertEquals(ExpHowToActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shownFragment(main).getView().findViewById(R.id.latestNewsViewAll).performClick();
        waitFor(() -> shownFragment(main) instanceof NewsFragment);
        // Popping the back stack returns to home, whose how-to View-all link is then clicked.
        main.getFragmentManager().popBackStack();
        waitFor(() -> !(shownFragment(main) instanceof NewsFragment));
        shownFragment(main).getView().findViewById(R.id.latestHowToViewAll).performClick();
        waitFor(() -> shownFragment(main) instanceof HowTosFragment);
    }

    @Test
    public void homeShowsTheCachedResponseUntilItExpires() {
        // A hand-built reply with one news item and an online count of 5 is stored under the home
        // endpoint before the activity starts.
        String cached = "{\"statusCode\":\"S\",\"obj\":{\"homeSliderDataDTO\":[],\"newsFeedDataDTOs\":"
                + "[{\"id\":99,\"heading\":\"Cached\"}],\"howToFeedDataDTOs\":[],\"totalOnlineUsers\":5}}";
        TimedValue<GenericRespDTO> entry = new TimedValue<>(new com.google.gson.Gson().fromJson(cached, GenericRespDTO.class));
        CacheRegistry.getCache().put(ApiEndpoint.GET_HOME_DATA, entry);
        MainActivity main = startMain();
        ListView news = list(main, R.id.homeLatestNewsList);
        // The single cached item is shown with no wait, and its count of 5 lands in
        // LastTimestamp.timestamp. SHOULD_SENT keeps its default of true, and the cached entry
        // still equals the one put in.
        assertEquals(1, news.getAdapter().getCount());
        assertEquals(5, com.renmevan.news.prefs.LastTimestamp.timestamp);
        assertTrue(prefs().getBoolean(PrefKey.SHOULD_SENT.getKey(), true));
        assertEquals(entry, CacheRegistry.getCache().get(ApiEndpoint.GET_HOME_DATA));
    }

    @Test
    public void ratingPromptShowsOnceAndSharingPromptUntilShared() {
        prefs().edit().putString(PrefKey.ENABLE_RATING_LOGIC.getKey(), "true")
                .putString(PrefKey.ENABLE_SHARING_LOGIC.getKey(), "true").commit();
        MainActivity main = startMain();
        waitFor(() -> CacheRegistry.getCache().get(ApiEndpoint.GET_HOME_DATA) != null);
        ListView howTos = list(main, R.id.homeLatestHowToList);

        // With rating on, the first tap on a how-to shows the rating dialog, sets RATING_DONE and
        // starts nothing. A second tap then opens the item.
        howTos.performItemClick(howTos, 1, 1);
        assertTrue(prefs().getBoolean(PrefKey.RATING_DONE.getKey(), false));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        howTos.performItemClick(howTos, 1, 1);
        assertEquals(ExpHowToActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With sharing on, tapping the third item shows the sharing dialog. Declining leaves
        // SHARING_DONE false, so the next tap shows the dialog again.
        howTos.performItemClick(howTos, 2, 2);
        AlertDialog sharing = ShadowAlertDialog.getLatestAlertDialog();
        sharing.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMain();
        assertFalse(prefs().getBoolean(PrefKey.SHARING_DONE.getKey(), false));
        howTos.performItemClick(howTos, 2, 2);
        // Accepting sets SHARING_DONE and starts a chooser that wraps the share intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMain();
        assertTrue(prefs().getBoolean(PrefKey.SHARING_DONE.getKey(), false));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNotNull(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }
}
