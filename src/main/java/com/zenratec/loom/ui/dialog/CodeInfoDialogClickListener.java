/*
 * Adapts a dialog button click into a call to the given CodeInfoDialog's onNegativeClick, passing
 * the clicked dialog and button index through unchanged; the private constructor leaves create as
 * the only way to build one.
 */
package com.zenratec.loom.ui.dialog;

import android.content.DialogInterface;

final class CodeInfoDialogClickListener implements DialogInterface.OnClickListener {
    private final CodeInfoDialog dialogRef;

    private CodeInfoDialogClickListener(CodeInfoDialog dialog) {
        this.dialogRef = dialog;
    }

    public static DialogInterface.OnClickListener create(CodeInfoDialog dialog) {
        return new CodeInfoDialogClickListener(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialogRef.onNegativeClick(dialog, which);
    }
}
