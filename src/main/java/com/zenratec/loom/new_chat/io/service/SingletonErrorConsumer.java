/*
 * Shared stateless Rx error callback that passes each Throwable it receives to
 * SocketService.access$6000.
 */
package com.zenratec.loom.new_chat.io.service;

final class SingletonErrorConsumer implements rx.functions.Action1 {
    private static final SingletonErrorConsumer INSTANCE = new SingletonErrorConsumer();

    private SingletonErrorConsumer() {
    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object p) {
        // A value that is not a Throwable or null throws ClassCastException.
        SocketService.access$6000((Throwable) p);
    }
}
