/*
 * Tests the expanded item screens and the VIP zone with Robolectric. item() builds the extras an
 * expanded screen reads. lastEvent() reads the item name of the most recent analytics event, so
 * each button test checks both the link a button opens and the event it logs. The VIP tests set
 * preferences before a fragment is shown, because the shown fragment decides from them. The
 * purchase tests stop at the purchase request, with a cancelled result.
 */
package com.renmevan.gav5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renmevan.gav5.fragments.VipContentFragment;
import com.renmevan.gav5.fragments.VipFragment;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpandedTest extends AppTestSupport {

    /**
     * Builds every extra an expanded screen reads. The ID is repeated in the data URL and in both
     * button links, so each assertion can tell which extra drove it. TOTAL_VIEWS is the long 42,
     * and SHOW_BUTTON is the string "t".
     */
    private static Intent item(Class<?> screen, String id) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra("ID", id).putExtra("NAME", "Item " + id)
                .putExtra("TIME", "2026-12-16 10:00").putExtra("DESC", "About it").putExtra("TOTAL_VIEWS", 42L)
                .putExtra("FEED_IMAGE", "http://127.0.0.1:18080/images/news-1.png")
                .putExtra("DATA_URL", "https://example.org/pages/item-" + id).putExtra("SHOW_BUTTON", "t")
                .putExtra("BUTTON_TEXT", "Read more").putExtra("BUTTON_LINK", "https://example.org/" + id)
                .putExtra("BUTTON_BACKUP_LINK", "https://example.net/" + id);
    }

    /**
     * Events are listed in logging order, so the last entry belongs to the latest click. Calling
     * this before any event has been logged throws.
     */
    private static String lastEvent(Context context) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        return analytics.getLoggedEvents().get(analytics.getLoggedEvents().size() - 1).getString(FirebaseAnalytics.Param.ITEM_NAME);
    }

    @Test
    public void expandedNewsShowsTheItemAndEachButtonOpensItsLink() {
        ExpNewsActivity news = Robolectric.buildActivity(ExpNewsActivity.class, item(ExpNewsActivity.class, "3")).setup().get();
        // NAME gives the title, TIME the time line and TOTAL_VIEWS the count line, so 42 reads "42
        // users read this news". A FEED_IMAGE makes the image visible, and the web view loads
        // DATA_URL.
        assertEquals("Item 3", news.getTitle());
        assertEquals("2026-12-16 10:00", ((TextView) news.findViewById(R.id.timestamp)).getText().toString());
        assertEquals("42 users read this news", ((TextView) news.findViewById(R.id.totalViews)).getText().toString());
        assertEquals(View.VISIBLE, news.findViewById(R.id.feedImage1).getVisibility());
        assertEquals("https://example.org/pages/item-3", shadowOf((WebView) news.findViewById(R.id.dataWebView)).getLastLoadedUrl());

        news.findViewById(R.id.buttonShareUrl).performClick();
        // Sharing starts a chooser whose wrapped intent carries text with a contents path built
        // from the ID.
        Intent share = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/contents/item-3"));
        assertEquals("News Page - Share Content Button", lastEvent(news));
        // The like button opens a fixed page whatever the item, and logs its own event name.
        news.findViewById(R.id.buttonLikeUrl).performClick();
        assertEquals("https://www.facebook.com/SampleStudio", shadowOf(news).getNextStartedActivity().getDataString());
        assertEquals("News Page - Facebook Like Button", lastEvent(news));
        Button link = news.findViewById(R.id.notifButton);
        assertEquals("Read more", link.getText().toString());
        // The notification button takes its label from BUTTON_TEXT and opens BUTTON_LINK. Its
        // event name carries the ID, here 3.
        link.performClick();
        assertEquals("https://example.org/3", shadowOf(news).getNextStartedActivity().getDataString());
        assertEquals("News Page - Notif Button: 3", lastEvent(news));
        news.findViewById(R.id.buttonYouTube).performClick();
        assertEquals("https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID", shadowOf(news).getNextStartedActivity().getDataString());
        assertEquals("News Page - Youtube Link Button", lastEvent(news));
    }

    @Test
    public void fromANotificationBackClosesWithoutAnUnloadedInterstitialAndDisabledAdsLeaveTheBannerOut() throws Exception {
        // IS_FROM_NOTIF makes the screen log an event naming the ID. DISABLE_ADS must leave the
        // private adView field null, which is read here through reflection.
        Intent intent = item(ExpNewsActivity.class, "4").putExtra("IS_FROM_NOTIF", true).putExtra("DISABLE_ADS", true);
        ExpNewsActivity news = Robolectric.buildActivity(ExpNewsActivity.class, intent).setup().get();
        assertEquals("News from notification - 4", FirebaseAnalytics.getInstance(news).getLoggedEvents()
                .get(FirebaseAnalytics.getInstance(news).getLoggedEvents().size() - 1).getString(FirebaseAnalytics.Param.ITEM_NAME));
        java.lang.reflect.Field banner = ExpNewsActivity.class.getDeclaredField("adView");
        banner.setAccessible(true);
        assertNull(banner.get(news));
        // Back must finish the screen directly, since no interstitial has loaded.
        news.onBackPressed();
        assertTrue(news.isFinishing());
    }

    @Test
    public void expandedHowToRecordsTheArticleRead() {
        ExpHowToActivity howTo = Robolectric.buildActivity(ExpHowToActivity.class, item(ExpHowToActivity.class, "2")).setup().get();
        assertEquals("42 users read this article", ((TextView) howTo.findViewById(R.id.totalViews)).getText().toString());
        // Opening a how-to stores a time string in the progress preferences under the item's ID.
        // The pattern requires eight digits, a space, then an hour of one or two digits with
        // minutes and seconds.
        String read = howTo.getSharedPreferences(PrefFile.HOW_TOS_PROGRESS.getFileName(), Context.MODE_PRIVATE).getString("2", null);
        assertTrue(read.matches("\\d{8} \\d{1,2}:\\d{2}:\\d{2}"));
        howTo.findViewById(R.id.buttonYouTube).performClick();
        assertEquals("How To Page - Youtube Link Button", lastEvent(howTo));
    }

    @Test
    public void vipZoneShowsItsTextOrComingSoon() {
        // PREMIUM_TEXT holds a literal backslash-n, which the zone shows as a line break. With day
        // unlock on, a blank line and the value of DAYS_LEFT follow.
        prefs().edit().putString(PrefKey.PREMIUM_TEXT.getKey(), "Secrets\\ninside").putString(PrefKey.ENABLE_DAY_UNLOCK.getKey(), "true")
                .putString(PrefKey.DAYS_LEFT.getKey(), "3").commit();
        MainActivity main = startMain();
        TextView message = show(main, new VipFragment()).getView().findViewById(R.id.vipMessageTV);
        assertEquals("Secrets\ninside\n\nDays left to unlock: 3", message.getText().toString());

        // DISABLE_VIP overrides the text: a newly shown fragment reads "Coming Soon" and hides the
        // proceed button.
        prefs().edit().putString(PrefKey.DISABLE_VIP.getKey(), "true").commit();
        VipFragment disabled = show(main, new VipFragment());
        assertEquals("Coming Soon", ((TextView) disabled.getView().findViewById(R.id.vipMessageTV)).getText().toString());
        assertEquals(View.GONE, disabled.getView().findViewById(R.id.vipProceed).getVisibility());
    }

    @Test
    public void unlockedVipZoneListsItsContentsAndOpensThem() {
        // With access unlocked, proceed replaces the zone with its content list instead of
        // starting a purchase.
        prefs().edit().putBoolean(PrefKey.VIP_ACCESS_UNLOCKED.getKey(), true).commit();
        MainActivity main = startMain();
        show(main, new VipFragment()).getView().findViewById(R.id.vipProceed).performClick();
        waitFor(() -> shownFragment(main) instanceof VipContentFragment && shownFragment(main).getView() != null);
        ListView list = shownFragment(main).getView().findViewById(R.id.list);
        // The data file holds two VIP contents. Clicking the first starts the expanded VIP screen
        // with that item's extras.
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("Secret 1", opened.getStringExtra("NAME"));

        // Building that screen from the started intent checks the shown name, the loaded data URL
        // and the notification button's link.
        Activity vip = Robolectric.buildActivity(ExpVIPActivity.class, opened).setup().get();
        assertEquals("Secret 1", ((TextView) vip.findViewById(R.id.name)).getText().toString());
        assertEquals("https://example.org/pages/secret-1", shadowOf((WebView) vip.findViewById(R.id.dataWebView)).getLastLoadedUrl());
        vip.findViewById(R.id.notifButton).performClick();
        assertEquals("https://example.org/1", shadowOf(vip).getNextStartedActivity().getDataString());
    }

    @Test
    public void proceedWithoutAccessBuysThePremiumSkuWhichTheStoreNeverCompletes() {
        installPlayBilling();
        // PREMIUM_SKU names the product that proceed asks the store for, and the request uses code
        // 20002.
        prefs().edit().putString(PrefKey.PREMIUM_SKU.getKey(), "vip_access").commit();
        MainActivity main = startMain();
        VipFragment vip = show(main, new VipFragment());
        idleMain();
        vip.getView().findViewById(R.id.vipProceed).performClick();
        ShadowActivity.IntentForResult purchase = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("vip_access", purchase.intent.getStringExtra("sku"));
        assertEquals(20002, purchase.requestCode);

        // The result is delivered to the activity, not to the fragment. A cancel must leave access
        // locked, show no toast and keep VipFragment on screen.
        main.onActivityResult(20002, Activity.RESULT_CANCELED, new Intent());
        idleMain();
        assertFalse(prefs().getBoolean(PrefKey.VIP_ACCESS_UNLOCKED.getKey(), false));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shownFragment(main) instanceof VipFragment);
    }
}
