/*
 * Shared stateless Rx mapping function that turns each emitted String into the result of
 * SocketService.access$5200.
 */
package com.zenratec.loom.new_chat.io.service;

final class SingletonStringLoader implements rx.functions.Func1 {
    private static final SingletonStringLoader INSTANCE = new SingletonStringLoader();

    private SingletonStringLoader() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object args) {
        // Input that is not a String or null throws ClassCastException.
        return SocketService.access$5200((String) args);
    }
}
