/*
 * Stand-in for the support library's ActionBarDrawerToggle: the action bar's home button opens
 * and closes the drawer, and the drawer's changes reach a(View) / b(View).
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDescription;
    private final int closeDescription;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDescription,
                                 int closeDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
    }

    /** onDrawerOpened */
    @Override
    public void a(View drawerView) {
    }

    /** onDrawerClosed */
    @Override
    public void b(View drawerView) {
    }

    /** syncState: the home button tells what a tap on it does. */
    public void a() {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setHomeActionContentDescription(
                    drawerLayout.isDrawerOpen() ? closeDescription : openDescription);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        a();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        if (drawerLayout.isDrawerOpen()) {
            drawerLayout.closeDrawer();
        } else {
            drawerLayout.openDrawer();
        }
        a();
        return true;
    }
}
