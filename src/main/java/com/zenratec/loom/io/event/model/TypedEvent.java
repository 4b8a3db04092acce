package com.zenratec.loom.io.event.model;

import com.zenratec.loom.new_chat.io.bus.event.BaseEvent;

/**
 * Event that carries only its type: 302 when the network comes back, 303 when it is lost
 * (posted by NetworkStateReceiver).
 */
public class TypedEvent extends BaseEvent {
    private int eventType;

    public TypedEvent(int eventType, String message) {
        this.eventType = eventType;
        setMessage(message);
    }

    public int getEventType() {
        return eventType;
    }
}
