/*
 * One shared raw Func1 that casts its input to String and returns EnterCodeDialog$1.access$4900 of
 * it; non-String input throws ClassCastException.
 */
package com.zenratec.loom.ui.dialog;

final class EnterCodeStringMapper implements rx.functions.Func1 {
    private static final EnterCodeStringMapper INSTANCE = new EnterCodeStringMapper();

    private EnterCodeStringMapper() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object code) {
        return EnterCodeDialog$1.access$4900((String) code);
    }
}
