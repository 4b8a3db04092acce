/*
 * Generic bus event that carries an int type code, the inherited message text and an optional
 * payload of type T. The two-argument constructor leaves payload null, which is why getPayload is
 * marked @Nullable and callers must check it.
 */
package com.zenratec.loom.new_chat.io.bus.event;

import android.support.annotation.Nullable;

/**
 * Класс для создания "писем", помещаемых в шину.
 * Хранит тип события и необязательные данные.
 */
public class ResultEvent<T> extends BaseEvent {
    private int eventType;
    private T payload;

    public ResultEvent() {
    }

    public ResultEvent(int eventType, String message) {
        this.eventType = eventType;
        setMessage(message);
    }

    public ResultEvent(int eventType, T payload, String message) {
        this.eventType = eventType;
        this.payload = payload;
        setMessage(message);
    }

    @Nullable
    public
    T getPayload() {
        return payload;
    }

    public int getEventType() {
        return eventType;
    }
}
