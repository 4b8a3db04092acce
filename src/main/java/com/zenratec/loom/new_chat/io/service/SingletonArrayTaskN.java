package com.zenratec.loom.new_chat.io.service;

/**
 * Stateless listener with one shared instance that forwards raw arguments to a static helper.
 */
final class SingletonArrayTaskN implements d.a.c.a_2.a_3 {
    private static final SingletonArrayTaskN INSTANCE = new SingletonArrayTaskN();

    private SingletonArrayTaskN() {
    }

    public static d.a.c.a_2.a_3 getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object[] args) {
        // The array is passed on unchanged and without any checks.
        SocketService.access$7700(args);
    }
}
