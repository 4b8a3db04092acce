/*
 * Stateless socket.io listener shared as one instance; every event it is registered for passes its
 * argument array to SocketService.access$7200.
 */
package com.zenratec.loom.new_chat.io.service;

final class SingletonArrayTaskH implements io.socket.emitter.Emitter.Listener {
    /**
     * With no fields, one instance serves every registration.
     */
    private static final SingletonArrayTaskH INSTANCE = new SingletonArrayTaskH();

    private SingletonArrayTaskH() {
    }

    public static io.socket.emitter.Emitter.Listener getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object[] args) {
        SocketService.access$7200(args);
    }
}
