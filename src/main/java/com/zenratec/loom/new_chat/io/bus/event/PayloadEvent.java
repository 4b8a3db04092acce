package com.zenratec.loom.new_chat.io.bus.event;

/**
 * Класс для создания "писем", помещаемых в шину.
 * Хранит тип события и данные.
 */
public class PayloadEvent<T> extends BaseEvent {
    private int eventType;
    private T payload;

    public PayloadEvent(int eventType, T payload, String message) {
        this.eventType = eventType;
        this.payload = payload;
        setMessage(message);
    }
}
