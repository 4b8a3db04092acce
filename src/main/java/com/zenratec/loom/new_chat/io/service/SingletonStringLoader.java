package com.zenratec.loom.new_chat.io.service;

/**
 * Stateless adapter passing a String to a static SocketService helper through one shared instance.
 */
final class SingletonStringLoader implements f.c.e_2 {
    private static final SingletonStringLoader INSTANCE = new SingletonStringLoader();

    private SingletonStringLoader() {
    }

    public static f.c.e_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object p(Object args) {
        // A non-String argument fails here with ClassCastException.
        return SocketService.access$5200((String) args);
    }
}
