/*
 * Defers a call to ChatActivity.onTyping until run(). The argument array is kept by reference, so
 * changes made before then are seen.
 */
package com.zenratec.loom.chat;

final class ChatIRunnable implements Runnable {
    private final ChatActivity activity;
    private final Object[] args;

    private ChatIRunnable(ChatActivity activity, Object[] args) {
        this.activity = activity;
        this.args = args;
    }

    public static Runnable create(ChatActivity activity, Object[] args) {
        return new ChatIRunnable(activity, args);
    }

    @Override
    public void run() {
        activity.onTyping(args);
    }
}
