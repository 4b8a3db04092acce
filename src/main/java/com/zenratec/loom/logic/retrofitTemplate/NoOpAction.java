package com.zenratec.loom.logic.retrofitTemplate;

/**
 * Completion action that does nothing.
 */
final class NoOpAction implements f.c.a_2 {

    private static final NoOpAction INSTANCE = new NoOpAction();


    private NoOpAction() {}

    public static f.c.a_2 getInstance() { return INSTANCE; }

    @Override
    public void gf() {
        //  Do nothing
    }
}
