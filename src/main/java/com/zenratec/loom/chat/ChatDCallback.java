package com.zenratec.loom.chat;

import com.github.nkzawa.emitter.Emitter.Listener;

/**
 * Routes every Listener callback to ChatActivity.postTyping, passing the argument array through as
 * received.
 */
final class ChatDCallback implements Listener {
    private final ChatActivity activity;

    private ChatDCallback(ChatActivity activity) {
        this.activity = activity;
    }

    public static Listener create(ChatActivity activity) {
        return new ChatDCallback(activity);
    }

    @Override
    public void call(Object[] args) {
        activity.postTyping(args);
    }
}
