/*
 * Turns a View click into a call to ChatMessageActions.onItemClicked. The owner and position are
 * fixed at creation, so each view reports its own item.
 */
package com.zenratec.loom.chat;

import android.view.View;

final class ChatItemClickListener implements View.OnClickListener {
    private final ChatMessageActions owner;
    /**
     * This is set once. A listener made for position 5 passes 5 on every click.
     */
    private final int position;

    private ChatItemClickListener(ChatMessageActions chatMessageActions, int position) {
        this.owner = chatMessageActions;
        this.position = position;
    }

    public static View.OnClickListener create(ChatMessageActions chatMessageActions, int position) {
        return new ChatItemClickListener(chatMessageActions, position);
    }

    @Override
    public void onClick(View view) {
        this.owner.onItemClicked(this.position, view);
    }
}
