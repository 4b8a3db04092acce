package com.zenratec.loom.chat;

import com.a.a.b.a_2.a_3;

/**
 * Passes each callback's argument array directly to ChatActivity.onJoinedRoom.
 */
final class ChatBCallback implements a_3 {
    private final ChatActivity activity;

    private ChatBCallback(ChatActivity activity) {
        this.activity = activity;
    }

    public static a_3 create(ChatActivity activity) {
        return new ChatBCallback(activity);
    }

    @Override
    public void a(Object[] args) {
        activity.onJoinedRoom(args);
    }
}
