package com.zenratec.loom.new_chat.io.service;

/**
 * Listener that hands raw event arguments straight to onNewMessageSent on the bound service.
 */
final class ServiceArrayTaskE implements d.a.c.a_2.a_3 {
    private final SocketService service;

    private ServiceArrayTaskE(SocketService service) {
        this.service = service;
    }

    public static d.a.c.a_2.a_3 create(SocketService service) {
        return new ServiceArrayTaskE(service);
    }

    @Override
    public void a(Object[] args) {
        // The array is passed through unchanged; any checks on its contents happen in
        // onNewMessageSent.
        service.onNewMessageSent(args);
    }
}
