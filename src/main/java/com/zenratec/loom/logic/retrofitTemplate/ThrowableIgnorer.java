package com.zenratec.loom.logic.retrofitTemplate;

/**
 * Error action that drops the throwable, so a failure while mapping the status reaches no
 * observer.
 */
final class ThrowableIgnorer implements f.c.b_2 {

    private static final ThrowableIgnorer INSTANCE = new ThrowableIgnorer();


    private ThrowableIgnorer() {}

    public static f.c.b_2 getInstance() { return INSTANCE; }

    @Override
    public void call(Object t) {
        // Errors are ignored
    }
}
