/*
 * Forwards editor actions from a text field to EnterCodeDialog.onEditorAction and returns its
 * boolean, which tells the text view whether the action was consumed.
 */
package com.zenratec.loom.ui.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

final class EnterCodeEditorActionListener implements TextView.OnEditorActionListener {

    private final EnterCodeDialog dialog;

    private EnterCodeEditorActionListener(EnterCodeDialog dialog) {
        this.dialog = dialog;
    }

    public static TextView.OnEditorActionListener create(EnterCodeDialog dialog) {
        return new EnterCodeEditorActionListener(dialog);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return dialog.onEditorAction(v, actionId, event);
    }
}
