/*
 * Defers ChatActivity$8.refreshPage until run() is called, acting on the instance passed to
 * create.
 */
package com.zenratec.loom.chat;

final class ChatPageRefreshRunnable implements Runnable {
    private final ChatActivity$8 host;

    private ChatPageRefreshRunnable(ChatActivity$8 activity8) {
        this.host = activity8;
    }

    public static Runnable create(ChatActivity$8 activity8) {
        return new ChatPageRefreshRunnable(activity8);
    }

    @Override
    public void run() {
        this.host.refreshPage();
    }
}
