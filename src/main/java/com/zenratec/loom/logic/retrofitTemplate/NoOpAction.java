/*
 * Stateless singleton completion action for the typed success path; it does nothing, because the
 * result has already been emitted.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class NoOpAction implements rx.functions.Action0 {

    private static final NoOpAction INSTANCE = new NoOpAction();


    private NoOpAction() {}

    public static rx.functions.Action0 getInstance() { return INSTANCE; }

    @Override
    public void call() {
        //  Do nothing
    }
}
