/*
 * Stand-in for the support library's ActionBar: hands each call on to the framework's action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public class a {

    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setHomeButtonEnabled */
    public void b(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    /** setBackgroundDrawable */
    public void b(Drawable background) {
        actionBar.setBackgroundDrawable(background);
    }

    /** setStackedBackgroundDrawable */
    public void a(Drawable background) {
        actionBar.setStackedBackgroundDrawable(background);
    }

    /** setTitle */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }
}
