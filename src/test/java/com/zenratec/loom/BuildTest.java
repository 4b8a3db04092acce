/*
 * Checks that a Guava event posted to AppEventBus from a background thread is not delivered at
 * once but only when the main looper runs, and then on the main looper's thread. The test object
 * is itself the subscriber: onEvent records the event and the current Looper, and the test
 * compares both after idling.
 */
package com.zenratec.loom;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.google.common.eventbus.Subscribe;
import com.zenratec.loom.new_chat.io.bus.AppEventBus;
import com.zenratec.loom.new_chat.io.bus.event.SimpleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The build: a built class's rule (the app's event bus delivers on the main thread). */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    private SimpleEvent received;
    private Looper receivedOn;

    @Subscribe
    public void onEvent(SimpleEvent event) {
        received = event;
        receivedOn = Looper.myLooper();
    }

    @Test
    public void appEventBusDeliversOnTheMainThread() throws Exception {
        AppEventBus.register(this);
        SimpleEvent event = new SimpleEvent(3, "hello");
        Thread poster = new Thread(() -> AppEventBus.getEventBus().post(event));
        poster.start();
        poster.join();
        // Null here shows that the post from the other thread only queued the delivery; join makes
        // sure posting has finished before this check.
        assertNull(received);
        ShadowLooper.idleMainLooper();
        assertSame(event, received);
        assertSame(Looper.getMainLooper(), receivedOn);
        AppEventBus.unregister(this);
    }
}
