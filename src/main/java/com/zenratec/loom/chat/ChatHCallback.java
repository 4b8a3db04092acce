/*
 * Adapts an emitter Listener so each event's argument array goes, as received, to
 * ChatActivity.postJoinedRoom.
 */
package com.zenratec.loom.chat;

import com.github.nkzawa.emitter.Emitter.Listener;

final class ChatHCallback implements Listener {
    private final ChatActivity activity;

    private ChatHCallback(ChatActivity activity) {
        this.activity = activity;
    }

    public static Listener create(ChatActivity activity) {
        return new ChatHCallback(activity);
    }

    @Override
    public void call(Object[] args) {
        activity.postJoinedRoom(args);
    }
}
