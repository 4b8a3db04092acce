/*
 * Adapts an emitter Listener so each event's argument array goes, as received, to
 * ChatActivity.onJoinedRoom.
 */
package com.zenratec.loom.chat;

import com.github.nkzawa.emitter.Emitter.Listener;

final class ChatBCallback implements Listener {
    private final ChatActivity activity;

    private ChatBCallback(ChatActivity activity) {
        this.activity = activity;
    }

    public static Listener create(ChatActivity activity) {
        return new ChatBCallback(activity);
    }

    @Override
    public void call(Object[] args) {
        activity.onJoinedRoom(args);
    }
}
