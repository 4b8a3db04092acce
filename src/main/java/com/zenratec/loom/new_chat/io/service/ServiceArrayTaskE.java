/*
 * Socket.io listener bound to one SocketService instance; every event it is registered for hands
 * its argument array to onNewMessageSent.
 */
package com.zenratec.loom.new_chat.io.service;

final class ServiceArrayTaskE implements io.socket.emitter.Emitter.Listener {
    private final SocketService service;

    private ServiceArrayTaskE(SocketService service) {
        // Each listener reaches only the service it was created with, and no other.
        this.service = service;
    }

    public static io.socket.emitter.Emitter.Listener create(SocketService service) {
        return new ServiceArrayTaskE(service);
    }

    @Override
    public void call(Object[] args) {
        service.onNewMessageSent(args);
    }
}
