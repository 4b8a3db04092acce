package com.zenratec.loom.new_chat.io.bus.event;

/**
 * Класс для создания "писем", помещаемых в шину.
 * Хранит только тип события.
 */
public class ConnectionEvent extends BaseEvent {
    int eventType;

    public ConnectionEvent() {
    }

    public ConnectionEvent(int eventType, String message) {
        this.eventType = eventType;
        setMessage(message);
    }

    public int getEventType() {
        return eventType;
    }
}
