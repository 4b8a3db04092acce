/*
 * Turns a View click into a call to ChatMessageActions.onActionClicked. The owner and position are
 * fixed at creation, so each view reports the item it was built for.
 */
package com.zenratec.loom.chat;

import android.view.View;

final class ChatActionClickListener implements View.OnClickListener {
    private final ChatMessageActions owner;
    /**
     * This is set once. A listener made for position 3 passes 3 on every click.
     */
    private final int position;

    private ChatActionClickListener(ChatMessageActions chatMessageActions, int position) {
        this.owner = chatMessageActions;
        this.position = position;
    }

    public static View.OnClickListener create(ChatMessageActions chatMessageActions, int position) {
        return new ChatActionClickListener(chatMessageActions, position);
    }

    @Override
    public void onClick(View view) {
        this.owner.onActionClicked(this.position, view);
    }
}
