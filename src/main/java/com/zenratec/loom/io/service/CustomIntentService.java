/*
 * Base service that queues each start Intent onto one background HandlerThread. The thread runs
 * the subclass's onHandleIntent for the intents one at a time, then calls stopSelf with that
 * start's id. onCreate must run first, since it builds the thread, looper, handler and binder that
 * the other methods use. onDestroy quits the looper and discards queued messages.
 */
package com.zenratec.loom.io.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

public abstract class CustomIntentService extends Service {

    private static final String LOG_TAG = CustomIntentService.class.getSimpleName();

    private String mName;

    private boolean redeliver;

    private volatile ServiceHandler serviceHandler;
    private volatile Looper looper;

    private LocalBinder binder;

    private HandlerThread mHandlerThread;


    public CustomIntentService(String name) {
        mName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Start up the thread running the service
        mHandlerThread = new HandlerThread("IntentService[" + mName + "]");
        mHandlerThread.start();

        looper = mHandlerThread.getLooper();
        serviceHandler = new ServiceHandler(looper);

        binder = new LocalBinder();
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        // arg1 carries the startId and obj the Intent; handleMessage unpacks both.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // With redeliver false the system does not restart a killed service for its pending
        // intents; with it true the system restarts and resends the last one.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.w(LOG_TAG, "Service stopped");
        // Quitting the looper ends the background thread's loop, and messages not yet handled are
        // dropped.
        looper.quit();
        stopBackgroundThread();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void stopBackgroundThread() {
        Log.w(LOG_TAG, "Service background thread stopped");

        // interrupt only sets the thread's interrupt flag; a running onHandleIntent stops early
        // only if it checks that flag.
        mHandlerThread.interrupt();

        // When the service is stopped, remove the callback. We don't want it to
        // take effect now that we're stopping the service
        serviceHandler.removeMessages(		// remove any pending posts of message code
                0);							// that are in the message queue.
        serviceHandler.removeCallbacks(mHandlerThread); 	// Remove pending posts of the handler thread as a runnable

    }

    @WorkerThread
    protected abstract void onHandleIntent(@Nullable Intent intent);

    public class LocalBinder extends Binder {
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
            // stopSelf with a startId stops the service only if no later start has arrived since,
            // so queued intents keep it alive.
            stopSelf(msg.arg1);
        }
    }

}
