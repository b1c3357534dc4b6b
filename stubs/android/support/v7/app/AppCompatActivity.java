/*
 * Stand-in for the support library's AppCompatActivity: a plain Activity whose getSupportActionBar()
 * hands out its action bar (the theme's own, android.app.ActionBar) behind the support library's
 * ActionBar.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    private ActionBar actionBar;

    public ActionBar getSupportActionBar() {
        if (actionBar == null) {
            actionBar = new ActionBar(getActionBar());
        }
        return actionBar;
    }
}
