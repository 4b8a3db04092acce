package com.zenratec.loom.new_chat.io.service;

/**
 * Listener that hands raw event arguments straight to deleteRoom on the bound service.
 */
final class ServiceArrayTaskB implements d.a.c.a_2.a_3 {
    private final SocketService service;

    private ServiceArrayTaskB(SocketService service) {
        this.service = service;
    }

    public static d.a.c.a_2.a_3 create(SocketService service) {
        return new ServiceArrayTaskB(service);
    }

    @Override
    public void a(Object[] args) {
        // The array is passed through unchanged; any checks on length or types happen in
        // deleteRoom.
        service.deleteRoom(args);
    }
}
