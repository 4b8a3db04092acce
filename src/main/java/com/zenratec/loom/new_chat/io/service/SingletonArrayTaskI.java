package com.zenratec.loom.new_chat.io.service;

/**
 * Stateless listener with one shared instance that forwards raw arguments to a static helper.
 */
final class SingletonArrayTaskI implements d.a.c.a_2.a_3 {
    private static final SingletonArrayTaskI INSTANCE = new SingletonArrayTaskI();

    private SingletonArrayTaskI() {
    }

    public static d.a.c.a_2.a_3 getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object[] args) {
        // The array is passed on unchanged and without any checks.
        SocketService.access$7300(args);
    }
}
