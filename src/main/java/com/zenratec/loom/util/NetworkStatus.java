/*
 * Reports whether a network connection is active or being set up, through a lazily created
 * singleton that keeps the context from its first call.
 */
package com.zenratec.loom.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {
    private static NetworkStatus instance;
    private static final String LOG_TAG = NetworkStatus.class.getSimpleName();
    private Context mContext;

    private NetworkStatus(Context context) {
        mContext = context;
    }

    public static NetworkStatus getInstance(Context context) {
        if (instance == null)
            instance = new NetworkStatus(context);
        return instance;
    }

    public boolean isConnected() throws NullPointerException {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives null and so false; a connection still being set up counts as
        // connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
