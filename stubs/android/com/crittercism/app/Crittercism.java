// Stand-in for the Crittercism crash-reporting agent (com.crittercism.app), which is not served
// from Maven Central: initialize only records the app id in the log; no report is sent.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {

    private static final String LOG_TAG = "Crittercism";

    public static synchronized void initialize(Context context, String appId) {
        Log.i(LOG_TAG, "crash reporting stand-in initialized for " + appId);
    }
}
