package com.zenratec.loom.new_chat.io.service;

/**
 * Stateless listener with one shared instance that forwards raw arguments to a static helper.
 */
final class SingletonArrayTaskJ implements d.a.c.a_2.a_3 {
    private static final SingletonArrayTaskJ INSTANCE = new SingletonArrayTaskJ();

    private SingletonArrayTaskJ() {
    }

    public static d.a.c.a_2.a_3 getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object[] args) {
        // The array is passed on unchanged and without any checks.
        SocketService.access$7400(args);
    }
}
