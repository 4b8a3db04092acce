package com.zenratec.loom.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.zenratec.loom.util.AppPreferences;

/**
 * Follows the app's activities: logs each one's lifecycle and counts the started ones, so the
 * log shows when the app goes to the background (count 0) and comes back. With a signed-in user the
 * chat socket is connected while the app is in the foreground and disconnected in the background.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = ActivityLifecycleTracker.class.getName();

    private int startedCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(LOG_TAG, activity.getClass().getSimpleName() + " created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            Log.d(LOG_TAG, "app in the foreground");
        }
        // On every start, not only the first: signing in starts LoomActivity while the sign-in
        // page is still started, so the count does not pass through 0 there.
        if (AppPreferences.getInstance(activity).getUserToken() != null) {
            ((LoomApplication) activity.getApplication()).connectSocket();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(LOG_TAG, activity.getClass().getSimpleName() + " resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(LOG_TAG, activity.getClass().getSimpleName() + " paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            Log.d(LOG_TAG, "app in the background");
            if (AppPreferences.getInstance(activity).getUserToken() != null) {
                ((LoomApplication) activity.getApplication()).disconnectSocket();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(LOG_TAG, activity.getClass().getSimpleName() + " destroyed");
    }
}
