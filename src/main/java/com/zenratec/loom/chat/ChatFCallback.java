package com.zenratec.loom.chat;

import com.github.nkzawa.emitter.Emitter.Listener;

/**
 * Relays the Listener callback arguments directly to ChatActivity.postNewMessage without copying the
 * array.
 */
final class ChatFCallback implements Listener {
    private final ChatActivity activity;

    private ChatFCallback(ChatActivity activity) {
        this.activity = activity;
    }

    public static Listener create(ChatActivity activity) {
        return new ChatFCallback(activity);
    }

    @Override
    public void call(Object[] args) {
        activity.postNewMessage(args);
    }
}
