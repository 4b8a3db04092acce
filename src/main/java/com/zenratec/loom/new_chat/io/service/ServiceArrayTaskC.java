package com.zenratec.loom.new_chat.io.service;

/**
 * Listener that hands raw event arguments straight to onNewMessage on the bound service.
 */
final class ServiceArrayTaskC implements d.a.c.a_2.a_3 {
    private final SocketService service;

    private ServiceArrayTaskC(SocketService service) {
        this.service = service;
    }

    public static d.a.c.a_2.a_3 create(SocketService service) {
        return new ServiceArrayTaskC(service);
    }

    @Override
    public void a(Object[] args) {
        // The array is passed through unchanged; any checks on its contents happen in
        // onNewMessage.
        service.onNewMessage(args);
    }
}
