/*
 * Click listener for the avatar in the current user's message row. It forwards each click to
 * handleAvatarClick, which drops the click when the holder has no adapter position and otherwise
 * calls ChatMessageListener.onAvatarClick.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.view.View;

final class AuthorAvatarClickListener implements View.OnClickListener {

    private final ChatMessageAdapter.MessageViewHolder holder;

    private AuthorAvatarClickListener(ChatMessageAdapter.MessageViewHolder holder) {
        this.holder = holder;
    }

    public static View.OnClickListener create(ChatMessageAdapter.MessageViewHolder holder) {
        return new AuthorAvatarClickListener(holder);
    }

    @Override
    public void onClick(View view) {
        holder.handleAvatarClick(view);
    }

}
