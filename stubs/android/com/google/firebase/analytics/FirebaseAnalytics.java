// Stand-in for Firebase Analytics (com.google.firebase.analytics), served here only with the
// androidx-era play-services 17 whose resources clash with the support libraries: events are only
// logged; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String LOG_TAG = "FA";

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private long minimumSessionDuration;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setMinimumSessionDuration(long milliseconds) {
        // The value is only stored and nothing here reads it, whereas the library waits this long
        // before counting a session.
        minimumSessionDuration = milliseconds;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i(LOG_TAG, "event " + name + " " + params);
        }
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }
}
