package com.renmevan.gav5.app;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renmevan.gav5.image.BitmapLruCache;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue requestQueue;

    private BitmapLruCache bitmapCache;

    private ImageLoader imageLoader;

    private static AppController mInstance;

    /**
     * The handler the process had before the screens set their own. The platform's ends the
     * process and reports the crash; the JVM has none.
     */
    private static final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance() returns null until the platform has run
        // Application.onCreate().
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /** Hands an uncaught exception, once a screen's handler has logged it, on to the process's own handler. */
    public static void handOn(Thread thread, Throwable e) {
        if (systemHandler != null) {
            systemHandler.uncaughtException(thread, e);
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Built from the same lazily created queue and cache that the getters hand out, so all
            // callers share one instance of each.
            imageLoader = new ImageLoader(getRequestQueue(), getBitmapCache());
        }
        return imageLoader;
    }

    public BitmapLruCache getBitmapCache() {
        if(this.bitmapCache == null) {
            this.bitmapCache = new BitmapLruCache();
        }
        return this.bitmapCache;
    }

}
