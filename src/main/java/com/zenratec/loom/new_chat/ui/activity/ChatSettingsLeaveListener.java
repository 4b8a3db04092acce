/*
 * Dialog button listener created per ChatSettingsActivity. It forwards the click, with the dialog
 * and index, to onLeaveConfirmed, which starts leaving that activity's loaded room.
 */
package com.zenratec.loom.new_chat.ui.activity;

import android.content.DialogInterface;

final class ChatSettingsLeaveListener implements android.content.DialogInterface.OnClickListener {
    private final ChatSettingsActivity chatSettingsActivity;

    private ChatSettingsLeaveListener(ChatSettingsActivity chatSettingsActivity) {
        this.chatSettingsActivity = chatSettingsActivity;
    }

    public static android.content.DialogInterface.OnClickListener create(ChatSettingsActivity chatSettingsActivity) {
        return new ChatSettingsLeaveListener(chatSettingsActivity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        chatSettingsActivity.onLeaveConfirmed(dialogInterface, i);
    }
}
