/*
 * Shared stateless Rx error callback that passes each Throwable it receives to
 * SocketService.access$5700.
 */
package com.zenratec.loom.new_chat.io.service;

final class SingletonErrorNotifier implements rx.functions.Action1 {
    private static final SingletonErrorNotifier INSTANCE = new SingletonErrorNotifier();

    private SingletonErrorNotifier() {
    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object p) {
        // A value that is not a Throwable or null throws ClassCastException.
        SocketService.access$5700((Throwable) p);
    }
}
