/*
 * Stateless singleton completion action for ApiCallback's non-2xx path, which ends after
 * ErrorStringHandler has run; it does nothing.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class NoOpAction2 implements rx.functions.Action0 {

    private static final NoOpAction2 INSTANCE = new NoOpAction2();


    private NoOpAction2() {}

    public static rx.functions.Action0 getInstance() { return INSTANCE; }

    @Override
    public void call() {
        // Do nothing
    }
}
