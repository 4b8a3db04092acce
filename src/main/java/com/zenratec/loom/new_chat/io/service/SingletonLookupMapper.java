/*
 * Shared stateless Rx mapping function that turns each emitted String into the result of
 * SocketService.access$5500.
 */
package com.zenratec.loom.new_chat.io.service;

final class SingletonLookupMapper implements rx.functions.Func1 {
    private static final SingletonLookupMapper INSTANCE = new SingletonLookupMapper();

    private SingletonLookupMapper() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object args) {
        // Input that is not a String or null throws ClassCastException.
        return SocketService.access$5500((String) args);
    }
}
