/*
 * One shared, stateless instance passes each Throwable from an RxJava stream to
 * EnterCodeDialog$1.access$5000; getInstance always returns that same object.
 */
package com.zenratec.loom.ui.dialog;

final class EnterCodeErrorAction implements rx.functions.Action1<Throwable> {
    private static final EnterCodeErrorAction INSTANCE = new EnterCodeErrorAction();

    private EnterCodeErrorAction() {
    }

    public static rx.functions.Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable throwable) {
        EnterCodeDialog$1.access$5000(throwable);
    }
}
