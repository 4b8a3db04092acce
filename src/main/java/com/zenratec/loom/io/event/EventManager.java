package com.zenratec.loom.io.event;

import com.google.common.eventbus.EventBus;
import com.zenratec.loom.new_chat.io.bus.AppEventBus;

/**
 * The app's event bus: the Guava bus of {@link AppEventBus}, which delivers on the main thread,
 * so screens registered here and there receive the same events.<br>
 * Post with <code>EventManager.getEventBus().post(event);</code>, listen with
 * <code>EventManager.register(this);</code> and a <code>@Subscribe</code> method, and
 * unregister in <code>onDestroy</code>.
 */
public class EventManager {

    public static EventBus getEventBus() {
        return AppEventBus.getEventBus();
    }

    public static void register(Object object) {
        getEventBus().register(object);
    }

    public static void unregister(Object object) {
        try {
            getEventBus().unregister(object);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
