package com.renmevan.gav5;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a device would (README: "Start the app") and prints the screen it comes to
 * rest on: its title and the texts of its views.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLaunch extends AppTestSupport {

    @Test
    public void launch() throws Exception {
        Activity screen = launchAsDevice();
        System.out.println("=== " + screen.getClass().getSimpleName() + ": " + screen.getActionBar().getTitle());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
