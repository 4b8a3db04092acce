/*
 * Click listener for the current user's message container. It forwards each click to
 * handleMessageClick, which drops the click when the holder has no adapter position and otherwise
 * calls ChatMessageListener.onMessageClick.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.view.View;

final class AuthorMessageClickListener implements View.OnClickListener {

    private final ChatMessageAdapter.MessageViewHolder holder;

    private AuthorMessageClickListener(ChatMessageAdapter.MessageViewHolder holder) {
        this.holder = holder;
    }

    public static View.OnClickListener create(ChatMessageAdapter.MessageViewHolder holder) {
        return new AuthorMessageClickListener(holder);
    }

    @Override
    public void onClick(View view) {
        holder.handleMessageClick(view);
    }

}
