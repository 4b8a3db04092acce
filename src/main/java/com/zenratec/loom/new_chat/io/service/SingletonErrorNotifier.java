package com.zenratec.loom.new_chat.io.service;

/**
 * Stateless error callback forwarding a Throwable to a static SocketService helper.
 */
final class SingletonErrorNotifier implements f.c.b_2 {
    private static final SingletonErrorNotifier INSTANCE = new SingletonErrorNotifier();

    private SingletonErrorNotifier() {
    }

    public static f.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object p) {
        // A non-Throwable argument throws ClassCastException.
        SocketService.access$5700((Throwable) p);
    }
}
