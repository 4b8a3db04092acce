/*
 * Click listener for a member row's resend button. It forwards each click to
 * handleMemberResendClick, which passes the message at the current adapter position to
 * ChatMessageListener.onResendClick.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.view.View;

final class MemberResendClickListener implements View.OnClickListener {

    private final ChatMessageAdapter.MessageViewHolder holder;

    private MemberResendClickListener(ChatMessageAdapter.MessageViewHolder holder) {
        this.holder = holder;
    }

    public static View.OnClickListener create(ChatMessageAdapter.MessageViewHolder holder) {
        return new MemberResendClickListener(holder);
    }

    @Override
    public void onClick(View view) {
        holder.handleMemberResendClick(view);
    }

}
