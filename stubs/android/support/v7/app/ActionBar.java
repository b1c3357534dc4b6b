/*
 * Stand-in for the support library's ActionBar: hands each call on to the framework's action bar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {

    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public void setBackgroundDrawable(Drawable background) {
        actionBar.setBackgroundDrawable(background);
    }

    public void setStackedBackgroundDrawable(Drawable background) {
        actionBar.setStackedBackgroundDrawable(background);
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }
}
