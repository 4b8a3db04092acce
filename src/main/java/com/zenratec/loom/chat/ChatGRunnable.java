/*
 * Defers a call to ChatActivity.onStopTyping until run(). The argument array is kept by reference,
 * so changes to it before then are seen.
 */
package com.zenratec.loom.chat;

final class ChatGRunnable implements Runnable {
    private final ChatActivity activity;
    private final Object[] args;

    private ChatGRunnable(ChatActivity activity, Object[] args) {
        this.activity = activity;
        this.args = args;
    }

    public static Runnable create(ChatActivity activity, Object[] args) {
        return new ChatGRunnable(activity, args);
    }

    @Override
    public void run() {
        activity.onStopTyping(args);
    }
}
