/*
 * Stateless singleton completion action for ApiCallback's transport-failure path; it adds nothing
 * after ResultForwarder has run.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class NoOpAction3 implements rx.functions.Action0 {

    private static final NoOpAction3 INSTANCE = new NoOpAction3();


    private NoOpAction3() {}

    public static rx.functions.Action0 getInstance() { return INSTANCE; }

    @Override
    public void call() {
        // Do nothing
    }
}
