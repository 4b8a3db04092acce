/*
 * Forwards a dialog button click to EnterCodeDialog.onErrorDismiss, passing on the clicked dialog
 * and button index, so the dialog needn't implement the click listener itself.
 */
package com.zenratec.loom.ui.dialog;

import android.content.DialogInterface;

final class EnterCodeClickListener implements DialogInterface.OnClickListener {

    private final EnterCodeDialog dialog;

    private EnterCodeClickListener(EnterCodeDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnClickListener create(EnterCodeDialog dialog) {
        return new EnterCodeClickListener(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.onErrorDismiss(dialog, which);
    }
}
