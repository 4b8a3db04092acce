package com.zenratec.loom.chat;

import android.content.DialogInterface;

/**
 * Holds no state, so one shared instance serves every dialog.
 */
final class ChatDialogClickListener implements DialogInterface.OnClickListener {
    private static final ChatDialogClickListener INSTANCE = new ChatDialogClickListener();

    private ChatDialogClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes the dialog and the index of the clicked button straight to
        // ChatMessageActions.onPlaceholderDialogClicked.
        ChatMessageActions.onPlaceholderDialogClicked(dialog, which);
    }
}
