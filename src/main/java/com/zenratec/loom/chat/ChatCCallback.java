/*
 * Adapts an emitter Listener so each event's argument array goes, as received, to
 * ChatActivity.onServerError.
 */
package com.zenratec.loom.chat;

import com.github.nkzawa.emitter.Emitter.Listener;

final class ChatCCallback implements Listener {
    private final ChatActivity activity;

    private ChatCCallback(ChatActivity activity) {
        this.activity = activity;
    }

    public static Listener create(ChatActivity activity) {
        return new ChatCCallback(activity);
    }

    @Override
    public void call(Object[] args) {
        activity.onServerError(args);
    }
}
