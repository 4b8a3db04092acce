package com.zenratec.loom.new_chat.io.service;

/**
 * Captures the event arguments so each incoming String can be mapped together with them.
 */
final class ServiceArgsLookupMapper implements f.c.e_2 {
    private final Object[] args;

    private ServiceArgsLookupMapper(Object[] args) {
        this.args = args;
    }

    public static f.c.e_2 create(Object[] args) {
        return new ServiceArgsLookupMapper(args);
    }

    @Override
    public Object p(Object roomData) {
        // The captured array comes first; a non-String value throws ClassCastException.
        return SocketService.access$6600(args, (String) roomData);
    }
}
