package com.renmevan.gav5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.VideoView;

import com.android.vending.billing.PlayBillingStandIn;

import com.renmevan.gav5.data.cache.CacheRegistry;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.LastTimestamp;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the content server stand-in and plays the host's part: running the main looper while
 * the app's background work finishes, and starting the activities the app asks for.
 */
public abstract class AppTestSupport {

    public static final String USER = "11111111-2222-3333-4444-555555555555";

    @BeforeClass
    public static void startContentServer() throws Exception {
        ContentServer.start(18080, "stubs/content.json");
        try {
            // As on Android, URL.getContent() hands out the body as a stream whatever its type.
            URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set once per process
        }
    }

    @Before
    public void clearProcessState() {
        CacheRegistry.getCache().clear();
        LastTimestamp.timestamp = 0;
        ContentServer.answerWithPage(null);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);
    }

    /** MainActivity as the briefing opens it, for the user of the data file. */
    public static MainActivity startMain() {
        prefs().edit().putString(PrefKey.USER_UUID.getKey(), USER).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static Fragment shownFragment(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app from its launcher activity as a device would, ends the intro video, taps
     * Continue through the briefing and returns the main screen once Home has loaded.
     */
    public static MainActivity launchAsDevice() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.splashVV);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Activity terminal = startNext(splash);
        Button continueButton = terminal.findViewById(R.id.terminalButton);
        for (int stage = 0; stage < 3; stage++) {
            waitFor(() -> continueButton.getVisibility() == View.VISIBLE);
            continueButton.performClick();
        }
        MainActivity main = (MainActivity) startNext(terminal);
        waitFor(() -> CacheRegistry.getCache().get(ApiEndpoint.GET_HOME_DATA) != null);
        return main;
    }

    /** Plays the device's part for billing: the Play billing stand-in answers the bind. */
    public static PlayBillingStandIn installPlayBilling() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        PlayBillingStandIn service = new PlayBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), service);
        return service;
    }

    /** Puts the fragment on the main screen and waits until its view stands. */
    public static <T extends Fragment> T show(Activity main, T fragment) {
        main.getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        waitFor(() -> fragment.getView() != null);
        return fragment;
    }

    /** Pulls the list down from its top, as a reader does to refresh it. */
    public static void pull(ListView list) {
        list.setSelection(0);
        idleMain();
        View refresh = (View) list.getParent();
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** Runs the main looper, its clock a tenth of a second further each time, until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one asked for last, as the platform would. */
    public static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }
}
