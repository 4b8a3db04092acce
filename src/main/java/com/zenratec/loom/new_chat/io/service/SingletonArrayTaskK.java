/*
 * Stateless socket.io listener shared as one instance; every event it is registered for passes its
 * argument array to SocketService.access$7500.
 */
package com.zenratec.loom.new_chat.io.service;

final class SingletonArrayTaskK implements io.socket.emitter.Emitter.Listener {
    /**
     * With no fields, one instance serves every registration.
     */
    private static final SingletonArrayTaskK INSTANCE = new SingletonArrayTaskK();

    private SingletonArrayTaskK() {
    }

    public static io.socket.emitter.Emitter.Listener getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object[] args) {
        SocketService.access$7500(args);
    }
}
