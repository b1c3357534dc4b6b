/*
 * Stand-in for the support library's tab host: a TabHost, which its caller sets up before adding
 * tabs, so each tab shows the activity its intent names.
 */
package android.support.v4.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class q extends TabHost {

    public q(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
