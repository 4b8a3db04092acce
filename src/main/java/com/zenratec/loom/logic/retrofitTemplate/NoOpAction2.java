package com.zenratec.loom.logic.retrofitTemplate;

/**
 * Completion action that does nothing.
 */
final class NoOpAction2 implements f.c.a_2 {

    private static final NoOpAction2 INSTANCE = new NoOpAction2();


    private NoOpAction2() {}

    public static f.c.a_2 getInstance() { return INSTANCE; }

    @Override
    public void gf() {
        // Do nothing
    }
}
