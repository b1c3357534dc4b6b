/*
 * Stand-in for the support library's DrawerLayout: the child laid out with gravity start is the
 * drawer, hidden until opened; listeners hear each opening and closing.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = drawer();
        if (drawer != null) {
            // The drawer is hidden with GONE rather than slid off the edge, as the support library
            // does.
            drawer.setVisibility(GONE);
        }
    }

    private View drawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if (gravity != LayoutParams.UNSPECIFIED_GRAVITY
                    && (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) != 0) {
                return child;
            }
        }
        return null;
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    public boolean isDrawerOpen() {
        View drawer = drawer();
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void openDrawer() {
        View drawer = drawer();
        if (drawer != null && !isDrawerOpen()) {
            drawer.setVisibility(VISIBLE);
            drawer.bringToFront();
            for (DrawerListener listener : listeners) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer() {
        View drawer = drawer();
        if (isDrawerOpen()) {
            drawer.setVisibility(GONE);
            for (DrawerListener listener : listeners) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    /**
     * Ignores the view it is given and closes the drawer found by gravity, unlike the support
     * library, which closes that view.
     */
    public void closeDrawer(View drawerView) {
        closeDrawer();
    }
}
