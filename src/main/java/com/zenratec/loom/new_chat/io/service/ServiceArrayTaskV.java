/*
 * Socket.io listener bound to one SocketService instance; every event it is registered for hands
 * its argument array to onRoomSeen.
 */
package com.zenratec.loom.new_chat.io.service;

final class ServiceArrayTaskV implements io.socket.emitter.Emitter.Listener {
    private final SocketService service;

    private ServiceArrayTaskV(SocketService service) {
        // Each listener reaches only the service it was created with.
        this.service = service;
    }

    public static io.socket.emitter.Emitter.Listener create(SocketService service) {
        return new ServiceArrayTaskV(service);
    }

    @Override
    public void call(Object[] args) {
        service.onRoomSeen(args);
    }
}
