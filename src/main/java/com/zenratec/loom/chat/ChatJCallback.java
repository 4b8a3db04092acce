package com.zenratec.loom.chat;

import com.a.a.b.a_2.a_3;

/**
 * Forwards every argument array from the a_3 callback to ChatActivity.postMessageSaved unchanged;
 * the array is never copied or checked.
 */
final class ChatJCallback implements a_3 {
    private final ChatActivity activity;

    private ChatJCallback(ChatActivity activity) {
        this.activity = activity;
    }

    public static a_3 create(ChatActivity activity) {
        return new ChatJCallback(activity);
    }

    @Override
    public void a(Object[] args) {
        activity.postMessageSaved(args);
    }
}
