package com.zenratec.loom.new_chat.io.bus.event;

/**
 * Абстрактный класс, от которого наследуются все остальные объекты событий {@link DataEvent}, {@link PayloadEvent}...
 * Хранит сообщение события.
 */
abstract public class BaseEvent {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
