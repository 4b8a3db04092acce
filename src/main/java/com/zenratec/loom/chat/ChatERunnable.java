/*
 * Defers a call to ChatActivity.onStopTypingReceived until run(). The argument array is kept by
 * reference, so changes to it before then are seen.
 */
package com.zenratec.loom.chat;

final class ChatERunnable implements Runnable {
    private final ChatActivity activity;
    private final Object[] args;

    private ChatERunnable(ChatActivity activity, Object[] args) {
        this.activity = activity;
        this.args = args;
    }

    public static Runnable create(ChatActivity activity, Object[] args) {
        return new ChatERunnable(activity, args);
    }

    @Override
    public void run() {
        activity.onStopTypingReceived(args);
    }
}
