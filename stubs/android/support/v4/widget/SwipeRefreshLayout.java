/*
 * Stand-in for the support library's SwipeRefreshLayout: pulling its content down from the top
 * starts a refresh and calls the listener; setRefreshing shows or hides a spinner.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float PULL_DISTANCE = 150;

    private final ProgressBar spinner;
    private OnRefreshListener listener;
    private float downY = -1;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        spinner.bringToFront();
    }

    public boolean isRefreshing() {
        return spinner.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean atTop = true;
        for (int i = 0; i < getChildCount(); i++) {
            atTop &= getChildAt(i) == spinner || !getChildAt(i).canScrollVertically(-1);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = atTop ? event.getY() : -1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0
                && event.getY() - downY > PULL_DISTANCE && !isRefreshing()) {
            // The refresh starts as soon as a move passes 150 pixels below the down point, while
            // the support library's SwipeRefreshLayout waits for the finger to lift.
            downY = -1;
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }
            return true;
        }
        return false;
    }
}
