/*
 * Stand-in for the support library's AppCompatImageView: the framework's ImageView.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class q extends ImageView {

    public q(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
