package com.zenratec.loom.chat;

import com.a.a.b.a_2.a_3;

/**
 * Relays the a_3 callback arguments directly to ChatActivity.postNewMessage without copying the
 * array.
 */
final class ChatFCallback implements a_3 {
    private final ChatActivity activity;

    private ChatFCallback(ChatActivity activity) {
        this.activity = activity;
    }

    public static a_3 create(ChatActivity activity) {
        return new ChatFCallback(activity);
    }

    @Override
    public void a(Object[] args) {
        activity.postNewMessage(args);
    }
}
