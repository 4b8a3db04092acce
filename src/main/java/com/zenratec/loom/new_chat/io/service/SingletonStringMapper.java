package com.zenratec.loom.new_chat.io.service;

/**
 * Stateless adapter that hands a String to a static helper on SocketService; one shared instance
 * serves every caller.
 */
final class SingletonStringMapper implements f.c.e_2 {
    private static final SingletonStringMapper INSTANCE = new SingletonStringMapper();

    private SingletonStringMapper() {
    }

    public static f.c.e_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object p(Object args) {
        // A non-String argument fails here with ClassCastException.
        return SocketService.access$5800((String) args);
    }
}
