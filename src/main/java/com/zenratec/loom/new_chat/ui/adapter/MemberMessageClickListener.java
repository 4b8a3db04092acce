/*
 * Click listener for a member message container. It forwards each click to
 * handleMemberMessageClick, which reports the message at the current adapter position to
 * ChatMessageListener.onMessageClick.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.view.View;

final class MemberMessageClickListener implements View.OnClickListener {

    private final ChatMessageAdapter.MessageViewHolder holder;

    private MemberMessageClickListener(ChatMessageAdapter.MessageViewHolder holder) {
        this.holder = holder;
    }

    public static View.OnClickListener create(ChatMessageAdapter.MessageViewHolder holder) {
        return new MemberMessageClickListener(holder);
    }

    @Override
    public void onClick(View view) {
        holder.handleMemberMessageClick(view);
    }

}
