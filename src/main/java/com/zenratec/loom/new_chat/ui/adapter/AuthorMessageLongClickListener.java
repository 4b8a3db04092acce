/*
 * Long-click listener for the current user's message container. It returns the result of
 * handleMessageLongClick, which is true even when there is no adapter position, so every long
 * press is consumed.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.view.View;

final class AuthorMessageLongClickListener implements View.OnLongClickListener {

    private final ChatMessageAdapter.MessageViewHolder holder;

    private AuthorMessageLongClickListener(ChatMessageAdapter.MessageViewHolder holder) {
        this.holder = holder;
    }

    public static View.OnLongClickListener create(ChatMessageAdapter.MessageViewHolder holder) {
        return new AuthorMessageLongClickListener(holder);
    }

    @Override
    public boolean onLongClick(View view) {
        return holder.handleMessageLongClick(view);
    }

}
