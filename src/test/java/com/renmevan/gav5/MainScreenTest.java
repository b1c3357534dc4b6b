/*
 * Checks MainActivity's navigation shell. Every drawer entry must open its fragment and title, and
 * back must move from how-tos to categories to home and take two presses to leave. The options
 * menu must show the online count that home loaded, and the bottom banner must follow a string
 * pref.
 */
package com.renmevan.gav5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevan.gav5.fragments.AboutFragment;
import com.renmevan.gav5.fragments.AskAlienFragment;
import com.renmevan.gav5.fragments.ContestFragment;
import com.renmevan.gav5.fragments.HomeFragment;
import com.renmevan.gav5.fragments.HowTosCategoryFragment;
import com.renmevan.gav5.fragments.HowTosFragment;
import com.renmevan.gav5.fragments.NewsFragment;
import com.renmevan.gav5.fragments.NotificationsFragment;
import com.renmevan.gav5.fragments.PrivacyFragment;
import com.renmevan.gav5.fragments.ProgressFragment;
import com.renmevan.gav5.fragments.VipFragment;
import com.renmevan.news.prefs.LastTimestamp;
import com.renmevan.news.prefs.PrefKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        MainActivity main = startMain();
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        // screens and titles are parallel arrays indexed by drawer position. Both must stay in the
        // drawer's order and hold ten entries each.
        Class<?>[] screens = {HomeFragment.class, NewsFragment.class, HowTosCategoryFragment.class,
                VipFragment.class, ProgressFragment.class, NotificationsFragment.class, ContestFragment.class,
                AskAlienFragment.class, AboutFragment.class, PrivacyFragment.class};
        String[] titles = {"Home", "News", "Geek Stuffs", "VIP Zone", "Your progress", "Notifications",
                "Example Studio:- Rewards", "Ask Alien", "About", "Privacy Policy"};
        assertEquals(10, drawer.getAdapter().getCount());
        // Walks the positions from 9 down to 0, so every pick changes the screen and Home, shown
        // at start, comes last.
        for (int position = 9; position >= 0; position--) {
            // The home item opens the drawer before each pick. The pick must close the drawer
            // again and leave that row checked.
            main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertEquals(View.VISIBLE, drawer.getVisibility());
            // getChildAt(position) works only while all ten rows are laid out as children of the
            // drawer.
            drawer.performItemClick(drawer.getChildAt(position), position, position);
            idleMain();
            assertEquals(screens[position], shownFragment(main).getClass());
            assertEquals(titles[position], main.getActionBar().getTitle());
            assertEquals(position, drawer.getCheckedItemPosition());
            assertEquals(View.GONE, drawer.getVisibility());
        }
    }

    @Test
    public void backGoesHomeFromAScreenToCategoriesFromHowTosAndExitsFromHomeOnTheSecondPress() {
        MainActivity main = startMain();
        Fragment howTos = new HowTosFragment();
        main.getFragmentManager().beginTransaction().replace(R.id.frame_container, howTos).commit();
        // The how-tos fragment is put in directly, without passing through categories, yet back
        // still leads to the categories list and then to home.
        waitFor(() -> shownFragment(main) == howTos);
        main.onBackPressed();
        waitFor(() -> shownFragment(main) instanceof HowTosCategoryFragment);

        main.onBackPressed();
        waitFor(() -> shownFragment(main) instanceof HomeFragment);

        // On home, the first back press only shows the exit toast and the second one finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Tap back button again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuShowsTheOnlineUsersThatHomeLoaded() {
        MainActivity main = startMain();
        // Waits for home to store the online count in LastTimestamp. The first menu item's action
        // view must then show that count after "Online: ".
        waitFor(() -> LastTimestamp.timestamp > 41230);
        Menu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        assertEquals("Online: " + LastTimestamp.timestamp,
                ((TextView) menu.getItem(0).getActionView()).getText().toString());
    }

    @Test
    public void bannerShowsOnlyWhileTheListsAdIsOn() {
        // The banner switch is a string pref. The second check builds a new MainActivity after the
        // pref changes and expects the banner visible.
        prefs().edit().putString(PrefKey.SHOW_BOTTOM_AD_LISTS.getKey(), "false").commit();
        assertEquals(View.GONE, startMain().findViewById(R.id.adView).getVisibility());
        prefs().edit().putString(PrefKey.SHOW_BOTTOM_AD_LISTS.getKey(), "true").commit();
        assertEquals(View.VISIBLE, Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.adView).getVisibility());
    }
}
