/*
 * Stand-in for the support library's tab host: a TabHost that sets itself up on the first tab,
 * so each tab shows the activity its intent names.
 */
package android.support.v4.app;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class q extends TabHost {

    private LocalActivityManager activityManager;

    public q(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTab(TabSpec tabSpec) {
        if (activityManager == null) {
            activityManager = new LocalActivityManager((Activity) getContext(), false);
            activityManager.dispatchCreate(null);
            setup(activityManager);
        }
        super.addTab(tabSpec);
    }
}
