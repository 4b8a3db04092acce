package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;

/**
 * Stateless mapper with one shared instance that passes a ChatMessage to a static SocketService
 * helper.
 */
final class SingletonMessageMapper implements f.c.e_2 {
    private static final SingletonMessageMapper INSTANCE = new SingletonMessageMapper();

    private SingletonMessageMapper() {
    }

    public static f.c.e_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object p(Object p) {
        // A non-ChatMessage argument throws ClassCastException before the helper runs.
        return SocketService.access$6700((ChatMessage) p);
    }
}
