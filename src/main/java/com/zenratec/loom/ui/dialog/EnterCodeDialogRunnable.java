/*
 * Wraps an EnterCodeDialog in a Runnable that calls its showKeyboard when run; the private
 * constructor means instances come only from create.
 */
package com.zenratec.loom.ui.dialog;

final class EnterCodeDialogRunnable implements Runnable {
    private final EnterCodeDialog dialogRef;

    private EnterCodeDialogRunnable(EnterCodeDialog dialog) {
        this.dialogRef = dialog;
    }

    public static Runnable create(EnterCodeDialog dialog) {
        return new EnterCodeDialogRunnable(dialog);
    }

    @Override
    public void run() {
        this.dialogRef.showKeyboard();
    }
}
