package com.zenratec.loom.new_chat.io.bus.event;

/**
 * Класс для создания "писем", помещаемых в шину.
 * Хранит тип события и данные.
 */
public class DataEvent<T> extends BaseEvent {
    private int eventType;
    private T payload;

    public DataEvent(int eventType, T payload, String message) {
        this.eventType = eventType;
        this.payload = payload;
        setMessage(message);
    }

    public T getPayload() {
        return payload;
    }

    public int getEventType() {
        return eventType;
    }
}
