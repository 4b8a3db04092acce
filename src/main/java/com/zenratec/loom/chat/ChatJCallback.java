package com.zenratec.loom.chat;

import com.github.nkzawa.emitter.Emitter.Listener;

/**
 * Forwards every argument array from the Listener callback to ChatActivity.postMessageSaved unchanged;
 * the array is never copied or checked.
 */
final class ChatJCallback implements Listener {
    private final ChatActivity activity;

    private ChatJCallback(ChatActivity activity) {
        this.activity = activity;
    }

    public static Listener create(ChatActivity activity) {
        return new ChatJCallback(activity);
    }

    @Override
    public void call(Object[] args) {
        activity.postMessageSaved(args);
    }
}
