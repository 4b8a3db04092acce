/*
 * Sends a dialog button press to ChatMessageActions.onDialogActionClicked. The call carries the
 * context and int captured when the listener was made, plus the dialog and the index it reports.
 */
package com.zenratec.loom.chat;

import android.content.Context;
import android.content.DialogInterface;

final class ChatDialogActionListener implements DialogInterface.OnClickListener {
    private final ChatMessageActions owner;
    private final Context context;
    private final int which;

    private ChatDialogActionListener(ChatMessageActions chatMessageActions, Context context, int which) {
        this.owner = chatMessageActions;
        this.context = context;
        this.which = which;
    }

    public static DialogInterface.OnClickListener create(ChatMessageActions chatMessageActions, Context context, int which) {
        return new ChatDialogActionListener(chatMessageActions, context, which);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        // Two ints reach the owner here. The captured which comes first, followed by the index the
        // dialog supplies for this click.
        this.owner.onDialogActionClicked(this.context, this.which, dialogInterface, position);
    }
}
