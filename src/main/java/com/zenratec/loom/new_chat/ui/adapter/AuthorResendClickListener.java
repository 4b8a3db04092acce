/*
 * Click listener for the resend button in the current user's message row. It forwards each click
 * to handleResendClick, which skips the click without an adapter position and otherwise calls
 * ChatMessageListener.onResendClick.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.view.View;

final class AuthorResendClickListener implements View.OnClickListener {

    private final ChatMessageAdapter.MessageViewHolder holder;

    private AuthorResendClickListener(ChatMessageAdapter.MessageViewHolder holder) {
        this.holder = holder;
    }

    public static View.OnClickListener create(ChatMessageAdapter.MessageViewHolder holder) {
        return new AuthorResendClickListener(holder);
    }

    @Override
    public void onClick(View view) {
        holder.handleResendClick(view);
    }

}
