package com.zenratec.loom.logic.retrofitTemplate;

/**
 * Completion action that does nothing.
 */
final class NoOpAction3 implements f.c.a_2 {

    private static final NoOpAction3 INSTANCE = new NoOpAction3();


    private NoOpAction3() {}

    public static f.c.a_2 getInstance() { return INSTANCE; }

    @Override
    public void gf() {
        // Do nothing
    }
}
