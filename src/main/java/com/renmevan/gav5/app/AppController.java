package com.renmevan.gav5.app;

import android.app.Application;

import com.a.b.a.h;
import com.a.b.a.k;
import com.a.b.m;
import com.renmevan.gav5.image.BitmapLruCache;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private m requestQueue;

    private BitmapLruCache appPrefs;

    private h questionsRepo;

    private static AppController mInstance;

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

    public m getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = k.a(getApplicationContext());
        }
        return requestQueue;
    }

    public h getQuestionRepository() {
        if (questionsRepo == null) {
            // Built from the same lazily created queue and cache that the getters hand out, so all
            // callers share one instance of each.
            questionsRepo = new h(getRequestQueue(), getAppPrefs());
        }
        return questionsRepo;
    }

    public BitmapLruCache getAppPrefs() {
        if(this.appPrefs == null) {
            this.appPrefs = new BitmapLruCache();
        }
        return this.appPrefs;
    }

}
