/*
 * Rx mapping function that pairs a stored Object[] with each emitted String and returns whatever
 * SocketService.access$6600 gives for them.
 */
package com.zenratec.loom.new_chat.io.service;

final class ServiceArgsLookupMapper implements rx.functions.Func1 {
    private final Object[] args;

    private ServiceArgsLookupMapper(Object[] args) {
        this.args = args;
    }

    public static rx.functions.Func1 create(Object[] args) {
        return new ServiceArgsLookupMapper(args);
    }

    @Override
    public Object call(Object roomData) {
        // Input that is not a String or null throws ClassCastException.
        return SocketService.access$6600(args, (String) roomData);
    }
}
