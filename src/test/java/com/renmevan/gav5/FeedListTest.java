/*
 * Drives the paged list screens (news, how-to categories and the how-tos of one category) against
 * the local content server. It scrolls to the end until the no-more-items toast appears, pulls to
 * refresh, and clicks items to check the started activity and its extras. scrollUntil and
 * noMoreItems together detect the end of paging. heading reads each item from the adapter, not
 * from the rendered rows.
 */
package com.renmevan.gav5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.renmevan.gav5.data.cache.CacheRegistry;
import com.renmevan.gav5.ejb.beans.FeedDataDTO;
import com.renmevan.gav5.fragments.HowTosCategoryFragment;
import com.renmevan.gav5.fragments.HowTosFragment;
import com.renmevan.gav5.fragments.NewsFragment;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.PrefKey;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest extends AppTestSupport {

    /** Scrolls the list to its end while waiting, as a reader does. */
    private static void scrollUntil(ListView list, BooleanSupplier condition) {
        // Moving the selection to the last row on every poll keeps the list at its end as pages
        // arrive, so the condition is checked again after each one.
        waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return condition.getAsBoolean();
        });
    }

    /**
     * Only the text of the latest toast counts, so an earlier toast with other text cannot end the
     * wait.
     */
    private static boolean noMoreItems() {
        return RuntimeEnvironment.getApplication().getString(R.string.no_more_items).equals(ShadowToast.getTextOfLatestToast());
    }

    private static String heading(ListView list, int position) {
        return ((FeedDataDTO) list.getAdapter().getItem(position)).getHeading();
    }

    @Test
    public void newsPagesToTheEndAndRefreshStartsAgain() {
        MainActivity main = startMain();
        ListView list = show(main, new NewsFragment()).getView().findViewById(R.id.list);
        scrollUntil(list, () -> noMoreItems());
        // Seven news items reach the adapter before paging stops; the last one, News 7, sits at
        // index 6.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("News 7", heading(list, 6));

        // Right after the pull, both the adapter and the ListView must report zero. The second
        // check fails if the adapter is emptied without telling its list.
        pull(list);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("the list is told of the emptied items", 0, list.getCount());
        // Waits for at least the first page, three items, and checks that the list starts again
        // from News 1 instead of appending to the old items.
        waitFor(() -> list.getAdapter().getCount() >= 3);
        assertEquals("News 1", heading(list, 0));

        // Clicking position 2 must open the news detail with that item's heading, News 3, as NAME.
        list.performItemClick(list, 2, 2);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpNewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("News 3", opened.getStringExtra("NAME"));
    }

    @Test
    public void categoriesAreCachedAndOpenTheirHowTos() {
        MainActivity main = startMain();
        ListView categories = show(main, new HowTosCategoryFragment()).getView().findViewById(R.id.list);
        waitFor(() -> categories.getAdapter().getCount() == 2);
        // The cached object is kept so the test can show that a second visit fills the list at
        // once, with no wait, and leaves the same entry in the cache.
        Object cached = CacheRegistry.getCache().get(ApiEndpoint.GET_HOW_TOS_CAT);
        ListView again = show(main, new HowTosCategoryFragment()).getView().findViewById(R.id.list);
        assertEquals(2, again.getAdapter().getCount());
        assertSame(cached, CacheRegistry.getCache().get(ApiEndpoint.GET_HOW_TOS_CAT));

        // Clicking the second category must replace the list with a HowTosFragment whose arguments
        // carry catId 2.
        again.performItemClick(again, 1, 1);
        waitFor(() -> shownFragment(main) instanceof HowTosFragment && shownFragment(main).getView() != null);
        assertEquals(2, shownFragment(main).getArguments().getLong("catId"));
        ListView howTos = shownFragment(main).getView().findViewById(R.id.list);
        // That category pages to a single how-to. Clicking it opens the detail with the item's id
        // as a string.
        scrollUntil(howTos, () -> noMoreItems());
        assertEquals(1, howTos.getAdapter().getCount());
        assertEquals("How To 5", heading(howTos, 0));
        howTos.performItemClick(howTos, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpHowToActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5", opened.getStringExtra("ID"));
    }

    @Test
    public void howTosOfACategoryPageAndPromptForRating() {
        // The rating switch is a string pref, so it is stored as "true" and not as a boolean.
        prefs().edit().putString(PrefKey.ENABLE_RATING_LOGIC.getKey(), "true").commit();
        MainActivity main = startMain();
        HowTosFragment fragment = new HowTosFragment();
        android.os.Bundle arguments = new android.os.Bundle();
        arguments.putLong("catId", 1);
        fragment.setArguments(arguments);
        ListView howTos = show(main, fragment).getView().findViewById(R.id.list);
        scrollUntil(howTos, () -> noMoreItems());
        assertEquals(4, howTos.getAdapter().getCount());

        // The first click shows the rating dialog and records RATING_DONE. A repeat click on the
        // same row then opens How To 2, so the prompt comes only once.
        howTos.performItemClick(howTos, 1, 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(prefs().getBoolean(PrefKey.RATING_DONE.getKey(), false));
        howTos.performItemClick(howTos, 1, 1);
        assertEquals("How To 2", shadowOf(main).getNextStartedActivity().getStringExtra("NAME"));

        // A pull on this list must also tell the ListView that its items were cleared.
        pull(howTos);
        assertEquals("the list is told of the emptied items", 0, howTos.getCount());
    }
}
