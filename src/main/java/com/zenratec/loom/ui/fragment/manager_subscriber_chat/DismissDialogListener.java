/*
 * Forwards each dialog button click, with its dialog and button value, to dismissNameDialog on the
 * one SetChatDataFragment given to create; showNameRequiredDialog attaches it to the dialog's OK
 * button.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    private final SetChatDataFragment fragment;

    private DismissDialogListener(SetChatDataFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(SetChatDataFragment fragment) {
        return new DismissDialogListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismissNameDialog(dialog, which);
    }

}
