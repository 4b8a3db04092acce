package com.zenratec.loom.chat;

import com.a.a.b.a_2.a_3;

/**
 * Routes every a_3 callback to ChatActivity.postTyping, passing the argument array through as
 * received.
 */
final class ChatDCallback implements a_3 {
    private final ChatActivity activity;

    private ChatDCallback(ChatActivity activity) {
        this.activity = activity;
    }

    public static a_3 create(ChatActivity activity) {
        return new ChatDCallback(activity);
    }

    @Override
    public void a(Object[] args) {
        activity.postTyping(args);
    }
}
