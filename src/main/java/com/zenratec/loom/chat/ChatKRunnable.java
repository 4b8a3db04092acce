/*
 * Defers a call to ChatActivity.onNewMessageReceived until run(). The argument array is kept by
 * reference, so changes to it before then are seen.
 */
package com.zenratec.loom.chat;

final class ChatKRunnable implements Runnable {
    private final ChatActivity activity;
    private final Object[] args;

    private ChatKRunnable(ChatActivity activity, Object[] args) {
        this.activity = activity;
        this.args = args;
    }

    public static Runnable create(ChatActivity activity, Object[] args) {
        return new ChatKRunnable(activity, args);
    }

    @Override
    public void run() {
        activity.onNewMessageReceived(args);
    }
}
