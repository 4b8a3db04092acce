/*
 * Implements f.c.e_2 for one ChatActivity. p casts each object to ChatMessage and returns whatever
 * chatActivity.insertMessageByTime gives for it.
 */
package com.zenratec.loom.new_chat.ui.activity;

import com.zenratec.loom.db.entity.message.ChatMessage;

final class ChatMessageMapper implements f.c.e_2 {
    private final ChatActivity chatActivity;

    private ChatMessageMapper(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public static f.c.e_2 create(ChatActivity chatActivity) {
        return new ChatMessageMapper(chatActivity);
    }

    @Override
    public Object p(Object obj) {
        return chatActivity.insertMessageByTime((ChatMessage) obj);
    }
}
