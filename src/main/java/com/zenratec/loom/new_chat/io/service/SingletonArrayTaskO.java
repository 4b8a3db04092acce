package com.zenratec.loom.new_chat.io.service;

/**
 * Stateless listener with one shared instance that forwards raw arguments to a static helper.
 */
final class SingletonArrayTaskO implements d.a.c.a_2.a_3 {
    private static final SingletonArrayTaskO INSTANCE = new SingletonArrayTaskO();

    private SingletonArrayTaskO() {
    }

    public static d.a.c.a_2.a_3 getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object[] args) {
        // The array is passed on unchanged and without any checks.
        SocketService.access$7800(args);
    }
}
