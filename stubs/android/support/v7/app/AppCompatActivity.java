/*
 * Stand-in for the support library's AppCompatActivity: a plain Activity whose g() hands out its
 * action bar (the theme's own, android.app.ActionBar) behind the support library's names.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    private a actionBar;

    /** getSupportActionBar() */
    public a g() {
        if (actionBar == null) {
            actionBar = new a(getActionBar());
        }
        return actionBar;
    }
}
