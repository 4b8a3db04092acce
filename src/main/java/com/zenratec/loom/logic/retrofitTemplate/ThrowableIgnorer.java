/*
 * Stateless singleton error action for the emitHttpError chain. It drops the Throwable, so a
 * failure there sends the subscriber nothing.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class ThrowableIgnorer implements rx.functions.Action1 {

    private static final ThrowableIgnorer INSTANCE = new ThrowableIgnorer();


    private ThrowableIgnorer() {}

    public static rx.functions.Action1 getInstance() { return INSTANCE; }

    @Override
    public void call(Object t) {
        // Errors are ignored
    }
}
