package com.zenratec.loom.ui.dialog;

/**
 * Holds no state, so one shared instance serves every caller.
 */
final class EnterCodeStringMapper implements f.c.e_2 {
    private static final EnterCodeStringMapper INSTANCE = new EnterCodeStringMapper();

    private EnterCodeStringMapper() {
    }

    public static f.c.e_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object p(Object code) {
        // The input must be a String. Any other type fails here with ClassCastException.
        return EnterCodeDialog$1.access$4900((String) code);
    }
}
