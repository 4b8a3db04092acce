package com.zenratec.loom.chat;

import com.a.a.b.a_2.a_3;

/**
 * Hands the callback arguments to ChatActivity.onServerError unchanged; any handling of empty or
 * null arrays happens there.
 */
final class ChatCCallback implements a_3 {
    private final ChatActivity activity;

    private ChatCCallback(ChatActivity activity) {
        this.activity = activity;
    }

    public static a_3 create(ChatActivity activity) {
        return new ChatCCallback(activity);
    }

    @Override
    public void a(Object[] args) {
        activity.onServerError(args);
    }
}
