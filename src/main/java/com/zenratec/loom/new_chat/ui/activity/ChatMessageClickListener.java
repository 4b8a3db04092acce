/*
 * Dialog button listener that remembers which ChatMessage a dialog was opened for. It forwards
 * each click, with the dialog and the clicked index, to chatActivity.onMessageOptionSelected.
 */
package com.zenratec.loom.new_chat.ui.activity;

import android.content.DialogInterface;

import com.zenratec.loom.db.entity.message.ChatMessage;

final class ChatMessageClickListener implements android.content.DialogInterface.OnClickListener {
    private final ChatActivity chatActivity;
    /**
     * Fixed at creation, so every option chosen in that dialog applies to this one message.
     */
    private final ChatMessage message;

    private ChatMessageClickListener(ChatActivity chatActivity, ChatMessage chatMessage) {
        this.chatActivity = chatActivity;
        this.message = chatMessage;
    }

    public static android.content.DialogInterface.OnClickListener create(ChatActivity chatActivity, ChatMessage chatMessage) {
        return new ChatMessageClickListener(chatActivity, chatMessage);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        chatActivity.onMessageOptionSelected(message, dialogInterface, i);
    }
}
