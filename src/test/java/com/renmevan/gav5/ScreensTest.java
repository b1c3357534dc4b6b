/*
 * Exercises the other screens against the content server: progress as a pie chart, notifications
 * with refresh and detail, the contest winner, the About links with their analytics events, and
 * the privacy page's load error. Two tests cover failure. A non-JSON reply must show the common
 * error on each screen, and screens left before their reply arrives must leave no dialog showing.
 * slices shows a new ProgressFragment on each call, so prefs written between calls are picked up.
 */
package com.renmevan.gav5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renmevan.gav5.ejb.beans.NotifDataDTO;
import com.renmevan.gav5.fragments.AboutFragment;
import com.renmevan.gav5.fragments.AskAlienFragment;
import com.renmevan.gav5.fragments.ContestFragment;
import com.renmevan.gav5.fragments.HowTosCategoryFragment;
import com.renmevan.gav5.fragments.HowTosFragment;
import com.renmevan.gav5.fragments.NewsFragment;
import com.renmevan.gav5.fragments.NotificationsFragment;
import com.renmevan.gav5.fragments.PrivacyFragment;
import com.renmevan.gav5.fragments.ProgressFragment;
import com.renmevan.gav5.fragments.VipContentFragment;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

    /**
     * Returns the values of the chart's first data set: index 0 is the Completed slice and index 1
     * the Pending one.
     */
    private static List<PieEntry> slices(MainActivity main) {
        PieChart chart = show(main, new ProgressFragment()).getView().findViewById(R.id.chart);
        return chart.getData().getDataSet().getValues();
    }

    @Test
    public void progressIsTheShareOfHowTosRead() {
        MainActivity main = startMain();
        // With no HOWTO_COUNT stored, the chart still draws, with 0 completed and 100 pending.
        List<PieEntry> noTotal = slices(main);
        assertEquals(0f, noTotal.get(0).getY(), 0.01);
        assertEquals(100f, noTotal.get(1).getY(), 0.01);

        // A total of 5 with no progress entries still gives 0 and 100.
        prefs().edit().putString(PrefKey.HOWTO_COUNT.getKey(), "5").commit();
        List<PieEntry> none = slices(main);
        assertEquals(0f, none.get(0).getY(), 0.01);
        assertEquals(100f, none.get(1).getY(), 0.01);

        // Two read how-tos, keys 1 and 4 in the progress file, out of a total of 5 give 2/5 = 40
        // percent Completed and 60 Pending.
        main.getSharedPreferences(PrefFile.HOW_TOS_PROGRESS.getFileName(), Context.MODE_PRIVATE).edit()
                .putString("1", "16122026 10:00:00").putString("4", "16122026 11:00:00").commit();
        List<PieEntry> two = slices(main);
        assertEquals("Completed", two.get(0).getLabel());
        assertEquals(40f, two.get(0).getY(), 0.01);
        assertEquals("Pending", two.get(1).getLabel());
        assertEquals(60f, two.get(1).getY(), 0.01);
    }

    @Test
    public void notificationsListAndOpenTheirScreen() {
        MainActivity main = startMain();
        NotificationsFragment notifications = show(main, new NotificationsFragment());
        ListView list = notifications.getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The list's parent is the SwipeRefreshLayout. The pull must start a refresh and empty the
        // list at once, and the refresh must stop once both notices are back.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        pull(list);
        assertTrue(refresh.isRefreshing());
        assertEquals("the list is told of the emptied items", 0, list.getCount());
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Notice 2", ((NotifDataDTO) list.getAdapter().getItem(1)).getHeading());
        list.performItemClick(list, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(GeneralNotificationActivity.class.getName(), opened.getComponent().getClassName());

        // Builds the detail activity from the very intent the click started, so it shows exactly
        // what the list passed.
        GeneralNotificationActivity screen = Robolectric.buildActivity(GeneralNotificationActivity.class, opened).setup().get();
        assertEquals("Notice 1", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        // Loaded as it is, not as a data URL, where a '#' such as that of the colours would end the page.
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.dataWebView)).getLastLoadDataWithBaseURL().data.contains(">About notice 1.<"));
        Button link = screen.findViewById(R.id.notifButton);
        assertEquals("Read more", link.getText().toString());
        // The Read more button must open the notice's link as the data of the started intent.
        link.performClick();
        assertEquals("https://example.org/1", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void contestShowsTheWinner() {
        MainActivity main = startMain();
        TextView winner = show(main, new ContestFragment()).getView().findViewById(R.id.winnerNameTV);
        // The winner's name arrives asynchronously, so the test waits for any text before
        // comparing it.
        waitFor(() -> winner.getText().length() > 0);
        assertEquals("Linus Root", winner.getText().toString());
    }

    @Test
    public void aboutShowsTheUserIdAndOpensItsLinks() {
        MainActivity main = startMain();
        AboutFragment about = show(main, new AboutFragment());
        // The user id is shown upper-cased, after a fixed label.
        assertEquals("YOUR UNIQUE ID: " + USER.toUpperCase(),
                ((TextView) about.getView().findViewById(R.id.uniqueId)).getText().toString());
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(main);
        int[] buttons = {R.id.joinFb, R.id.joinYT, R.id.rateApp};
        String[] links = {"https://www.facebook.com/ExamplePage", "https://www.youtube.com/channel/UC0000000000000000000000",
                "market://details?id=com.example.questions"};
        String[] events = {"About Page - Join FB Button", "About Page - Join YouTube Button", "About Page - Rate App Button"};
        // buttons, links and events are parallel arrays. Each click must start its matching link
        // and make the newest logged analytics event carry its matching item name.
        for (int i = 0; i < buttons.length; i++) {
            about.getView().findViewById(buttons[i]).performClick();
            assertEquals(links[i], shadowOf(main).getNextStartedActivity().getDataString());
            Bundle event = analytics.getLoggedEvents().get(analytics.getLoggedEvents().size() - 1);
            assertEquals(events[i], event.getString(FirebaseAnalytics.Param.ITEM_NAME));
        }
    }

    @Test
    public void privacyPageThatFailsToLoadShowsTheError() {
        MainActivity main = startMain();
        WebView page = show(main, new PrivacyFragment()).getView().findViewById(R.id.ppWebView);
        assertEquals("https://sites.example/view/app/privacy-policy", shadowOf(page).getLastLoadedUrl());
        // Loading the page shows a ProgressDialog. The error callback is then called by hand with
        // a code and a description.
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", "https://sites.example/");
        // The failure must show both a toast and an alert titled Error whose message is the
        // description passed to onReceivedError.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oh no! Failed to load our privacy policy."));
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void screensShowTheCommonErrorForAPageThatIsNotJson() {
        // The HTML page answers the requests that follow, so the home load at start already shows
        // the common error as a toast.
        ContentServer.answerWithPage("<html><body>Bad Gateway</body></html>");
        MainActivity main = startMain();
        String error = main.getString(R.string.common_error);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        Fragment[] screens = {new NewsFragment(), new HowTosCategoryFragment(), new HowTosFragment(),
                new NotificationsFragment(), new AskAlienFragment(), new VipContentFragment()};
        // Each screen must raise a new toast beyond the count taken before it was shown, with the
        // common error as its text. The screen's class name labels the failing case.
        for (Fragment screen : screens) {
            int shown = ShadowToast.shownToastCount();
            show(main, screen);
            waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(screen.getClass().getSimpleName(), error, ShadowToast.getTextOfLatestToast());
        }
        // The contest screen puts the error in its winner field instead of a toast.
        TextView winner = show(main, new ContestFragment()).getView().findViewById(R.id.winnerNameTV);
        waitFor(() -> error.equals(winner.getText().toString()));

        // The question form reports its own failure text, not the common error.
        QuestionFormActivity form = Robolectric.buildActivity(QuestionFormActivity.class).setup().get();
        ((TextView) form.findViewById(R.id.questionET)).setText("Is a hardware key safer than an app?");
        form.findViewById(R.id.submitQuestion).performClick();
        waitFor(() -> "Failed to submit the question. Please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void screensLeftBeforeTheirReplyDropItAndCloseTheirDialogs() {
        // Without a stored user id every reply is a failure, which a screen still shown would report.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager manager = main.getFragmentManager();
        Fragment[] screens = {new NewsFragment(), new HowTosCategoryFragment(), new HowTosFragment(), new NotificationsFragment(),
                new ContestFragment(), new AskAlienFragment(), new VipContentFragment(), new PrivacyFragment(), new AboutFragment()};
        // Committing and executing each replace at once detaches the previous screen while its
        // request is still pending.
        for (Fragment screen : screens) {
            // Each replaces the one before, whose reply the main looper has not run yet.
            manager.beginTransaction().replace(R.id.frame_container, screen).commit();
            manager.executePendingTransactions();
        }
        ActivityController<QuestionFormActivity> form = Robolectric.buildActivity(QuestionFormActivity.class).setup();
        ((TextView) form.get().findViewById(R.id.questionET)).setText("Is a hardware key safer than an app?");
        form.get().findViewById(R.id.submitQuestion).performClick();
        // Destroying the form right after submit must dismiss its progress dialog.
        form.destroy();
        assertFalse("the form's dialog closes with it", ShadowDialog.getLatestDialog().isShowing());

        // Waits first for the form's failure toast, then for one more second so the late replies
        // of the detached screens have been handled. No dialog from any of them may still be
        // showing.
        waitFor(() -> "Failed to submit the question. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
