/*
 * Implements rx.functions.Func1 for one ChatActivity. p casts each object to ChatMessage and returns whatever
 * chatActivity.insertMessageByTime gives for it.
 */
package com.zenratec.loom.new_chat.ui.activity;

import com.zenratec.loom.db.entity.message.ChatMessage;

final class ChatMessageMapper implements rx.functions.Func1 {
    private final ChatActivity chatActivity;

    private ChatMessageMapper(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public static rx.functions.Func1 create(ChatActivity chatActivity) {
        return new ChatMessageMapper(chatActivity);
    }

    @Override
    public Object call(Object obj) {
        return chatActivity.insertMessageByTime((ChatMessage) obj);
    }
}
