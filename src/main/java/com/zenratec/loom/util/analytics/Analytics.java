/*
 * Wraps the application's analytics tracker to send screen-view and event hits; getInstance builds
 * a fresh wrapper on each call, around whatever tracker the application returns.
 */
package com.zenratec.loom.util.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenratec.loom.app.LoomApplication;

/**
 * Screen views and events, sent with the Google Analytics tracker that LoomApplication creates
 * from R.xml.ga_app_tracker.
 */
public class Analytics {

    private final Tracker tracker;

    private Analytics(Tracker tracker) {
        this.tracker = tracker;
    }

    public static Analytics getInstance(Context context) {
        // Casts the application context to LoomApplication, so any other application class throws
        // ClassCastException here.
        return new Analytics(((LoomApplication) context.getApplicationContext()).getTracker());
    }

    public void trackScreen(String screenName) {
        // The name stays set on the tracker, so later hits sent through it, events included, carry
        // this screen too.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
