package com.zenratec.loom.new_chat.io.service;

/**
 * Stateless adapter passing a String to a static SocketService helper; one shared instance is
 * reused.
 */
final class SingletonLookupMapper implements f.c.e_2 {
    private static final SingletonLookupMapper INSTANCE = new SingletonLookupMapper();

    private SingletonLookupMapper() {
    }

    public static f.c.e_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object p(Object args) {
        // A non-String argument fails here with ClassCastException.
        return SocketService.access$5500((String) args);
    }
}
