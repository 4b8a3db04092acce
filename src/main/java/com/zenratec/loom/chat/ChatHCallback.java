package com.zenratec.loom.chat;

import com.a.a.b.a_2.a_3;

/**
 * Each invocation of a passes its arguments straight to ChatActivity.postJoinedRoom, with no
 * filtering or null check.
 */
final class ChatHCallback implements a_3 {
    private final ChatActivity activity;

    private ChatHCallback(ChatActivity activity) {
        this.activity = activity;
    }

    public static a_3 create(ChatActivity activity) {
        return new ChatHCallback(activity);
    }

    @Override
    public void a(Object[] args) {
        activity.postJoinedRoom(args);
    }
}
