/*
 * Connects a dialog selection to the item it was opened for. The captured position goes to
 * ChatMessageActions.onDialogChoiceClicked with the dialog and the clicked index.
 */
package com.zenratec.loom.chat;

import android.content.DialogInterface;

final class ChatDialogChoiceListener implements DialogInterface.OnClickListener {
    private final ChatMessageActions owner;
    private final int position;

    private ChatDialogChoiceListener(ChatMessageActions chatMessageActions, int position) {
        this.owner = chatMessageActions;
        this.position = position;
    }

    public static DialogInterface.OnClickListener create(ChatMessageActions chatMessageActions, int position) {
        return new ChatDialogChoiceListener(chatMessageActions, position);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Order matters here. The owner gets the stored item position first and the dialog's own
        // index second.
        this.owner.onDialogChoiceClicked(this.position, dialogInterface, which);
    }
}
