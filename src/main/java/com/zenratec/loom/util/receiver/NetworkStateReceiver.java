package com.zenratec.loom.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zenratec.loom.io.event.EventManager;
import com.zenratec.loom.io.event.model.TypedEvent;
import com.zenratec.loom.new_chat.io.bus.event.ConnectionEvent;
import com.zenratec.loom.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the network for a screen and tells the event bus when it changes: when the network
 * comes back a ConnectionEvent 301 (reload what failed) and a TypedEvent 302, when it is lost a
 * TypedEvent 303. The state the system reports at registration is not an event.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public static final int NETWORK_RESTORED = 301;
    public static final int NETWORK_CONNECTED = 302;
    public static final int NETWORK_DISCONNECTED = 303;

    private static final Map<Context, NetworkStateReceiver> receivers = new HashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        if (AppUtils.isNetworkAvailable(context)) {
            EventManager.getEventBus().post(new ConnectionEvent(NETWORK_RESTORED, context.getClass().getSimpleName()));
        }
        checkNetworkState(context);
    }

    /**
     * Starts watching for the given screen; a second call for the same screen changes nothing.
     */
    public static void register(Context context) {
        if (receivers.containsKey(context)) {
            return;
        }
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receivers.put(context, receiver);
    }

    public static void unregister(Context context) {
        NetworkStateReceiver receiver = receivers.remove(context);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * After a connection error: watch the network, so the screen reloads when it comes back.
     */
    public static void checkConnection(Context context) {
        register(context);
    }

    public static void stopMonitoring(Context context) {
        unregister(context);
    }

    /**
     * Posts the present state: TypedEvent 302 when connected, 303 when not.
     */
    public static void checkNetworkState(Context context) {
        int type = AppUtils.isNetworkAvailable(context) ? NETWORK_CONNECTED : NETWORK_DISCONNECTED;
        EventManager.getEventBus().post(new TypedEvent(type, context.getClass().getSimpleName()));
    }
}
