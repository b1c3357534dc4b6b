/*
 * Stand-in for Firebase Analytics: nothing is sent anywhere; each logged event is kept, in order,
 * as a copy of its parameters with its name under "event".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String VIEW_ITEM = "view_item";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    private static FirebaseAnalytics instance;

    private final List<Bundle> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle event = new Bundle(params);
        event.putString("event", name);
        events.add(event);
    }

    public List<Bundle> getLoggedEvents() {
        return events;
    }
}
